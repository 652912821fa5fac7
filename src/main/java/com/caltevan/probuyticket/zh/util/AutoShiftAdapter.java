/*
 * Renders ShiftInform records as shift rows. The public sationList starts empty and is read
 * directly by getCount, getItem and getView. getView reuses row views through a ViewHolder and
 * writes the route, amount, schedule id, type, time and full price into them.
 */
package com.caltevan.probuyticket.zh.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltevan.probuyticket.R;
import com.caltevan.probuyticket.zh.db.ShiftInform;

import java.util.ArrayList;

/**班次适配器
 *
 */
public class AutoShiftAdapter extends BaseAdapter {
	public ArrayList<ShiftInform> sationList = new ArrayList<ShiftInform>();
	private Context mcontext;

	private LayoutInflater inflater;

	public AutoShiftAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.mcontext =context;
	}

	@Override
	public int getCount() {
		sationList.size();
		return sationList.size();
	}

	@Override
	public Object getItem(int position) {
		return sationList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.adapter_autoshift, null);
            holder.top1Name=(TextView) convertView.findViewById(R.id.adapter_autoshift_tv_top1_name);
            holder.top3Value=(TextView) convertView.findViewById(R.id.adapter_autoshift_tv_top3_value);
            holder.center1Value=(TextView) convertView.findViewById(R.id.adapter_autoshift_tv_center1_value);
            holder.bottom1Name=(TextView) convertView.findViewById(R.id.adapter_autoshift_tv_bottom1_name);
            holder.bottom2Name=(TextView) convertView.findViewById(R.id.adapter_autoshift_tv_bottom2_time);
            holder.bottom2Value=(TextView) convertView.findViewById(R.id.adapter_autoshift_tv_bottom2_addtime);
            holder.bottom3Value=(TextView) convertView.findViewById(R.id.adapter_autoshift_tv_bottom3_value);
            holder.tvTime=(TextView) convertView.findViewById(R.id.adapter_autoshift_tv_time_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShiftInform shift=sationList.get(position);
		// The route reads basedCity—arriveCity and gets "—arriveStation" only when that station is
		// non-blank, so a blank station leaves just "A—B".
		String top1=shift.basedCity+"—"+shift.arriveCity;
		if (shift.arriveStation!=null&&shift.arriveStation.trim().length()>0) {
			top1=top1+"—"+shift.arriveStation;
		}
		String bottom2=shift.time;
		// typeId must be non-null; for type "1" the time is wrapped in text describing a rolling
		// departure that is valid before that time.
		if (shift.typeId.equals("1")) {
			bottom2="滚动发班，"+bottom2+"前有效";
		}
		holder.top1Name.setText(top1);
		holder.top3Value.setText(shift.amount);
		holder.center1Value.setText(shift.sch_id);
		holder.bottom1Name.setText(shift.type);
		holder.bottom2Name.setText(bottom2);
		// The add-time view is always hidden and tvTime is never written here, so both keep their
		// layout state.
		holder.bottom2Value.setVisibility(View.GONE);
		holder.bottom3Value.setText(shift.full_price);

		return convertView;
	}

	class ViewHolder {
		TextView top1Name;
		TextView top3Value;
		TextView center1Value;
		TextView bottom1Name;
		TextView bottom2Name;
		TextView bottom2Value;
		TextView bottom3Value;
		TextView tvTime;
	}



}
