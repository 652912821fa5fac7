/*
 * Lists saved passengers either for choosing, with a checkbox and edit button per row, or for
 * deleting, with a delete button, as blDelete decides. The checkbox writes choose on the item, but
 * only for passengers with a birthday or an ID-card type; others get a toast and are redrawn from
 * their choose value. Edit and delete call modVal and deleteInform on the hosting
 * PassengerInformActicity with the row position, so context must be that activity. mlist is the
 * caller's list itself, so deletions here also change it.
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
import com.caltevan.probuyticket.zh.carbyticket.PassengerInformActicity;
import com.caltevan.probuyticket.zh.db.PassengerInformVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PassengerInformAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;

    private static HashMap<Integer,Boolean> isSelected;// 用来记录是否选中 
    public ArrayList<PassengerInformVariable> mlist = null;
    /**
     * Public mode switch read on each bind; a change shows once rows are bound again, e.g. after
     * notifyDataSetChanged.
     */
    public Boolean blDelete = false;

    /**
     * list must be an ArrayList, or the cast throws.
     */
    public PassengerInformAdapter(Context context, List list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        mlist = (ArrayList<PassengerInformVariable>) list;
    }

    public class ViewHolder {
        TextView tvName;
        TextView tvIdNum;  //证件号码
        public Button btEdit;
        public Button btDelete;
        public CheckBox cbChoose;
        public CheckBox checkBox;
    }

    public int getCount() {
        return mlist.size();
    }

    public Object getItem(int position) {
        return mlist.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row; the listeners are replaced on every bind so a recycled view acts on its new
     * position.
     */
    public View getView(final int position, View rowView, ViewGroup parent) {

        ViewHolder holder = null;

         // 使用ViewHolder而不重复的使用findViewById
        if (rowView == null) {
            holder = new ViewHolder();
            rowView = inflater.inflate(R.layout.adapter_passenger_inform, null);
            holder.tvName = rowView.findViewById(R.id.adapter_passenger_tv_name);
            holder.tvIdNum = rowView.findViewById(R.id.adapter_passenger_tv_phone);
            holder.btEdit = rowView.findViewById(R.id.adapter_passenger_bt_write);
            holder.btDelete = rowView.findViewById(R.id.adapter_passenger_bt_delete);
            holder.cbChoose = rowView.findViewById(R.id.adapter_passenger_inform_bt_content);
            rowView.setTag(holder);
        }
        else {
            holder = (ViewHolder) rowView.getTag();
        }

        // final so the listeners below can capture this row's item.
        final PassengerInformVariable passenger = mlist.get(position);
        
        holder.tvName.setText(passenger.name);
        holder.tvIdNum.setText(passenger.idNum);
        // An empty ID number is shown as a fixed child note instead.
        if (passenger.idNum.equals("")) {
            holder.tvIdNum.setText("儿童没有相关证件");
        }


        // This listener is set before the setChecked calls below, so every bind also passes
        // through it with the row's choose value. A row is selectable only with a birthday longer
        // than 3 chars or idType "0" / "id_card".
        holder.cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { //这里检验生日重要！！ 购票时候
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String birthDay = passenger.brithday;
                //有生日信息或证件为身份证时才允许选择
                if( (birthDay != null && birthDay.length() > 3) || passenger.idType.equals("0") || passenger.idType.equals("id_card"))
                {
                    // Same object as passenger; only the model is written, since the box already
                    // shows the new state.
                    mlist.get(position).choose = isChecked;
                }else{
                    // Rebinding resets the box from choose, undoing the user's tap.
                    notifyDataSetChanged();
                    Toast.makeText(context, "该乘车人的没有提交生日信息，请重新编辑乘车人信息", Toast.LENGTH_LONG).show();
                }
            }
        });


        // Edit hands only the position to the activity; the adapter does not refresh for it.
        holder.btEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    ((PassengerInformActicity) context).modVal(position);
            }
        });

        holder.btDelete.setOnClickListener(new View.OnClickListener() {
            //删除按钮
            public void onClick(View view) {
                new AlertDialog.Builder(context).setTitle("提示框").setMessage("确定要删除此条记录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // deleteInform runs before the remove, so mlist still holds the item at
                        // position when the activity is told.

                        ((PassengerInformActicity) context).deleteInform(position);
                        // Removal shifts later items down one place; notifyDataSetChanged rebinds
                        // so each row's listeners capture its new position.
                        mlist.remove(position);
                        notifyDataSetChanged();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
        // Delete mode leaves the checkbox hidden and its state untouched; only selection mode
        // restores it from choose, which also fires the listener above when the state changes.
        if (blDelete){
            holder.cbChoose.setVisibility(View.GONE);
            holder.btEdit.setVisibility(View.GONE);
            holder.btDelete.setVisibility(View.VISIBLE);
        }else{
            holder.cbChoose.setVisibility(View.VISIBLE);
            holder.btEdit.setVisibility(View.VISIBLE);
            holder.btDelete.setVisibility(View.GONE);
            if (mlist.get(position).choose) {
                holder.cbChoose.setChecked(true);
            } else {
                holder.cbChoose.setChecked(false);
            }
        }

        return rowView;
    }
}
