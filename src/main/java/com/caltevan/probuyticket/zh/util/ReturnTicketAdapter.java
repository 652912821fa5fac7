/*
 * Adapter that shows one row per return-ticket passenger. Each row gets the name and number, an ID
 * label and a ticket-type label derived from the ticket's codes, and a choose checkbox. Ticking a
 * box is undone, with a toast, when wgbl is "0" or when getHourNum finds the departure two hours
 * or less away. Callers set the public fields wgbl, date and tickStatus before rows are bound;
 * they are read on each bind or tick.
 */
package com.caltevan.probuyticket.zh.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.ReturnTickedVariable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReturnTicketAdapter extends BaseAdapter {
	public ArrayList<ReturnTickedVariable> mlist;
	private LayoutInflater inflater = null;
	public String wgbl = "1";// 0:网页端所购票
	private Context context;
	/**
	 * Read by getHourNum on each checkbox change; a null or unparseable value counts as 3 hours
	 * away, which allows choosing.
	 */
	public String date;// 发车时间，格式 yyyy-MM-dd HH:mm:ss
	public String time;
	/**
	 * When true, every row's choose box is made INVISIBLE at bind time.
	 */
	public Boolean tickStatus = false;

	public ReturnTicketAdapter(Context context, List<ReturnTickedVariable> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The caller's list must actually be an ArrayList or this cast throws ClassCastException.
		// The same list object is kept, so changes made by the caller show after
		// notifyDataSetChanged.
		mlist = (ArrayList<ReturnTickedVariable>) list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A holder is built once per inflated row and stored as the view's tag, so recycled views
		// skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_return_ticket, null);
			holder.cbInsure = (CheckBox) convertView.findViewById(R.id.adapter_pay_ticket_cb_insure);
			holder.cbTrave = (CheckBox) convertView.findViewById(R.id.adapter_return_ticket_cb_trave);
			holder.cbChoose = (CheckBox) convertView.findViewById(R.id.adapter_pay_ticket_cb_choose);

			holder.tvName = (TextView) convertView.findViewById(R.id.adapter_ticket_return_tv_name);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.adapter_ticket_return_tv_phone);
			holder.tvType = (TextView) convertView.findViewById(R.id.adapter_ticket_return_tv_type);
			holder.tvidName = (TextView) convertView.findViewById(R.id.adapter_ticket_return_tv_ic_name);

			holder.tvTip = (TextView) convertView.findViewById(R.id.adapter_return_tv_tips);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ReturnTickedVariable ticket = mlist.get(position);

		holder.tvName.setText(ticket.name);
		holder.tvNumber.setText(ticket.number);

		// These defaults stand for idTyper "3" and any unknown code; only codes 0, 1 and 2 name a
		// document.
		String idName = "儿童无相关证件";
		String ticketType = "全票";

		// idTyper and ticketTyper must be non-null, since equals is called on them.
		if (ticket.idTyper.equals("0")) {
			idName = "身份证";
			ticketType = "全票";
		} else if (ticket.idTyper.equals("2")) {
			idName = "军官证";
			ticketType = "全票";
		} else if (ticket.idTyper.equals("1")) {
			idName = "护照";
			ticketType = "全票";
		} else if (ticket.idTyper.equals("3")) {
			ticketType = "半价票";
		} else {
			ticketType = "全票";
		}

		// 其他票种沿用按证件类型得出的票种
		if (ticket.ticketTyper.equals("0")) {
			ticketType = "全票";
		} else if (ticket.ticketTyper.equals("1")) {
			ticketType = "半价票";
		} else if (ticket.ticketTyper.equals("2")) {
			ticketType = "携童票";
		}

		holder.tvidName.setText(idName);
		holder.tvType.setText(ticketType);

		if (ticket.returned) {// 为true时隐藏选择框并显示提示
			holder.cbChoose.setVisibility(View.GONE);
			holder.tvTip.setVisibility(View.VISIBLE);
		} else {
			holder.tvTip.setVisibility(View.GONE);
			holder.cbChoose.setVisibility(View.VISIBLE);
		}

		// Views are recycled, so the listener is replaced on every bind to point at this row's
		// ticket, after the box shows this ticket's choose.
		holder.cbChoose.setOnCheckedChangeListener(null);
		// Detaching the old listener before this call keeps setChecked from writing into whichever
		// ticket this recycled view showed before.
		holder.cbChoose.setChecked(ticket.choose);
		holder.cbChoose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ticket.choose = isChecked;
				float hourNum = getHourNum();
				// Unticking runs the same check. A departure 1.5 hours away, or one already past
				// (negative hours), forces the box off.
				if (hourNum <= 2 || wgbl.equals("0")) {
					(buttonView).setChecked(false);
					ticket.choose = false;
					String returnTips = "不能退票";
					// When both conditions hold, the web-purchase message is the one shown.
					if (wgbl.equals("0")) {
						returnTips = "网页端所购票，不能在手机端退票";
					} else if (hourNum <= 2) {
						returnTips = "车票已经过了规定退票时间，不能在线退票。请到车站办理";
					}

					Toast.makeText(context, returnTips, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// Runs after the returned branch so it overrides it: the box becomes INVISIBLE, keeping its
		// space, even where returned made it GONE.
		if (tickStatus) {// 为true时隐藏选择框
			holder.cbChoose.setVisibility(View.INVISIBLE);
		} 
		


		return convertView;
	}

	// 计算距发车时间还有多少小时，解析失败时按3小时处理
	private float getHourNum() {
		// The current time is formatted and parsed again to drop its milliseconds, so both times
		// are compared at whole-second precision.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		float hour = 3;
		try {
			String nowStr = sf.format(new Date());
			Date nowDate = sf.parse(nowStr);

			Date timeDate = sf.parse(date);
			long timeNum = timeDate.getTime() - nowDate.getTime();
			// Milliseconds divided by 3,600,000 give hours; for example, 5,400,000 ms becomes 1.5.
			hour = timeNum / 3.6E06F;// 小时
		} catch (Exception e) {

			// Any failure, including a null date, returns 3, which is above the 2-hour cutoff, so
			// the choice is kept.
			return 3;
		}
		return hour;
	}

	public interface ILookInsaveInformListener {
		public void onLookInformListener(String type);
	}

	public ILookInsaveInformListener lookInsaveInform = null;

	public void setLookInsaveInfrom(ILookInsaveInformListener lookInsaveInform) {
		this.lookInsaveInform = lookInsaveInform;
	}

	public class ViewHolder {
		TextView tvName, tvNumber, tvType, tvidName, tvTip;
		public CheckBox cbInsure, cbTrave, cbChoose;
	}

}
