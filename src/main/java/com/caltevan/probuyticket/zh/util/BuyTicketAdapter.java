/*
 * Lists the passengers of an order, one row per BuyTicketVariable, showing name, number, ID label
 * and adult or child ticket, with a delete button and a carry-child checkbox. Rows are recycled
 * through a ViewHolder kept as the view tag. Deleting asks for confirmation, removes the item from
 * mlist and calls changeTextView on the hosting BuyTicketActivity. Ticking carry-child is capped
 * by the remaining child-ticket count given to the constructor. It is reported through the
 * InSaveChooseListener from setInsaveChoose, which has to be set before any box is ticked.
 */
package com.caltevan.probuyticket.zh.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.carbyticket.BuyTicketActivity;
import com.caltevan.probuyticket.zh.db.BuyTicketVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 填写订单 中也保险
 *
 */

@SuppressWarnings("unchecked")
public class BuyTicketAdapter extends BaseAdapter{
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * The caller's list itself, cast rather than copied, so removals here also change the list the
     * caller holds.
     */
    public ArrayList<BuyTicketVariable> mlist = null;

    /**
     * Static, so each constructor call replaces this position-to-false map for all instances.
     */
    private static HashMap isSelected;
    /**
     * Filled with one false per row in the constructor; its size is not changed afterwards.
     */
    private ArrayList<Boolean> mCheckedStates= new ArrayList<>();
    @SuppressWarnings("null")

    private InSaveChooseListener chooseChangeListener = null;
    private String child_amount = "0"; // 携童票数量
    /**
     * Parsed from child_amount on every getView and read by the checkbox listener; a failed parse
     * keeps the last value, which starts at 0.
     */
    private int child_amount_int = 0;

    /**
     * list must be an ArrayList, or the cast throws ClassCastException; child_amount is the count
     * of child tickets left, as text.
     */
    public BuyTicketAdapter(Context context, List list,String child_amount) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        mlist = (ArrayList<BuyTicketVariable>) list;
        this.child_amount = child_amount;

        for (int i = 0; i < mlist.size(); i++)
        {
            mCheckedStates.add(false);
        }

        initData();
    }

    // 初始化isSelected的数据
    private void initData(){
        isSelected = new HashMap<Integer, Boolean>();
        for(int i=0; i<mlist.size(); i++) {
            isSelected.put(i, false);
        }
    }

    public class ViewHolder {
        public CheckBox cbTrave;
        TextView tvName;
        TextView tvIcName;
        TextView tvNumber;
        TextView tvType;

        public Button btEdit;
        public Button btDelete;
        public CheckBox cbInsure;
    }

    public int getCount () {
        return mlist.size();
    }

    public Object getItem(int position) {
        return mlist.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row; the delete and checkbox listeners are replaced on every bind so they capture
     * this row's position.
     */
    public View getView(final int position, View rowView, ViewGroup parent) {

        final ViewHolder holder;

        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.adapter_pay_ticket, null);
            holder.cbInsure = rowView.findViewById(R.id.adapter_pay_ticket_cb_insure);
            holder.cbTrave = rowView.findViewById(R.id.adapter_pay_ticket_cb_trave);
            holder.btDelete = rowView.findViewById(R.id.adapter_pay_ticket_bt_delet);
            holder.tvName = rowView.findViewById(R.id.adapter_ticket_passenger_tv_name);
            holder.tvNumber = rowView.findViewById(R.id.adapter_ticket_passenger_tv_phone);
            holder.tvType = rowView.findViewById(R.id.adapter_ticket_passenger_tv_type);
            holder.tvIcName = rowView.findViewById(R.id.adapter_ticket_passenger_tv_ic_name);

            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        BuyTicketVariable passenger = mlist.get(position);

        //乘车人姓名号牌号
        holder.tvName.setText(passenger.name);
        holder.tvNumber.setText(passenger.number);

        //初始化保险选择为false
        passenger.insave = false;

        // Only idTyper "0", "1" or "2" gives an adult ticket; any other value, e.g. "3", makes a
        // child row whose number text is replaced and whose carry-child box is hidden.
        String typeText = "成人票";
        //证件类型不是身份证、护照、军官证的视为儿童
        if (passenger.idTyper.equals("0") || passenger.idTyper.equals("1") || passenger.idTyper.equals("2")){
            typeText = "成人票";
        }else{
            typeText = "儿童票";
            holder.tvNumber.setText("儿童无相关证件");

            holder.cbTrave.setVisibility(View.GONE);//如果是儿童 隐藏成人携童票字样
        }

        // The same three codes map to ID card, passport and officer card labels; any other code
        // gets an empty label.
        if (passenger.idTyper.equals("0")){
            holder.tvIcName.setText("身份证");
        }else if (passenger.idTyper.equals("1")){
            holder.tvIcName.setText("护照");
        }else if (passenger.idTyper.equals("2")){
            holder.tvIcName.setText("军官证");
        }else{
            holder.tvIcName.setText("");
        }

        holder.tvType.setText(typeText);//乘车人票类型

        holder.btDelete.setOnClickListener(new View.OnClickListener() {
            //删除按钮
            public void onClick(View view) {
                new AlertDialog.Builder(context).setTitle("提示框").setMessage("确定要删除此条记录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // position is the one captured when this row was bound. context must be a
                        // BuyTicketActivity, because changeTextView is reached through a cast.
                        mlist.remove(position);
                        ((BuyTicketActivity)context).changeTextView();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });

        //携童: the previous row's listener goes first, so restoring this row's box does not reach it
        holder.cbTrave.setOnCheckedChangeListener(null);
        // The adapter never writes takeChild itself; it only reports through chooseTrabe, so the
        // listener's receiver keeps this flag current.
        if(passenger.takeChild) {
            holder.cbTrave.setChecked(true);
        }else{
            holder.cbTrave.setChecked(false);
        }

        //有携童余票且为成人票时才显示携童选项
        try{
            // Example: child_amount "2" shows the box on adult rows and hides it on child rows;
            // "0" or less hides it everywhere; non-numeric text is caught and leaves visibility as
            // set above.
            child_amount_int = Integer.parseInt(child_amount);
            if (child_amount_int > 0){
                if (typeText.equals("儿童票")){ //卖票是儿童 成人位置不显示携带儿童
                    holder.cbTrave.setVisibility(View.GONE);
                }else {
                    holder.cbTrave.setVisibility(View.VISIBLE);
                }
            }else{
                holder.cbTrave.setVisibility(View.GONE);

            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The listener is attached after the checked state is restored above, so restoring this
        // row reaches no listener.
        holder.cbTrave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Counts rows whose takeChild is already true in the model.
                int takeChildAmount = 0; // 已选携童的人数
                for(BuyTicketVariable row : mlist){
                    if(row.takeChild){
                        takeChildAmount += 1;
                    }
                }

                // Example: 1 child ticket left and one row already flagged: ticking another gives
                // 1 >= 1, so the toast shows and the tick is undone.
                if(isChecked && takeChildAmount >= child_amount_int){
                    Toast.makeText(context,"携童票余票不足",Toast.LENGTH_SHORT).show();
                    // Unchecking here fires this listener again with isChecked false, which goes
                    // to the else branch and reports chooseTrabe(false, position).
                    buttonView.setChecked(false);

                }else{
                    // Ticks within the limit and all unticks reach the receiver with this row's
                    // position.
                    chooseChangeListener.chooseTrabe(isChecked,position);
                }
            }
        });

        return rowView;
    }

    public void setInsaveChoose(InSaveChooseListener listener)
    {
        this.chooseChangeListener = listener;
    }

    public interface InSaveChooseListener
    {
        public void changeInsave();
        public void chooseTrabe(boolean isCheck,int posi);
    }
}
