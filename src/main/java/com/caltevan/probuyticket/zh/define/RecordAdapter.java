/*
 * Shows order records as rows of a list using the adapter_record layout. The public sationList
 * starts null and must be set before the list asks for a count, because getCount reads it
 * directly. Each record is a map. getView reads station names, schedule id, type, price, dates, a
 * nested list under key, and order and payment states, then turns them into display text. Row
 * views are reused through ViewHolder tags, so findViewById runs only when a row is first
 * inflated.
 */
package com.caltevan.probuyticket.zh.define;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.caltevan.probuyticket.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordAdapter extends BaseAdapter {

	public ArrayList<HashMap<String,Object>> sationList ;
	class ViewHolder {
		TextView top1Name, top3Value, center1Value, bottom1Name, bottom2Name, bottom2Value, bottom3Value, bottom4num, bottom4time,tvStatus;
	}
	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> list = null;

	public RecordAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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
		ViewHolder viewHolder;
		// A recycled row brings its ViewHolder in its tag; a new row is inflated and tagged once.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_record, null);
			viewHolder.top1Name = (TextView) convertView.findViewById(R.id.adapter_record_tv_top1_name);
			viewHolder.top3Value = (TextView) convertView.findViewById(R.id.adapter_record_tv_top3_value);
			viewHolder.center1Value = (TextView) convertView.findViewById(R.id.adapter_record_tv_center1_value);
			viewHolder.bottom1Name = (TextView) convertView.findViewById(R.id.adapter_record_tv_bottom1_name);
			viewHolder.bottom2Name = (TextView) convertView.findViewById(R.id.adapter_record_tv_bottom2_time);
			viewHolder.bottom2Value = (TextView) convertView.findViewById(R.id.adapter_record_tv_bottom2_addtime);
			viewHolder.bottom3Value = (TextView) convertView.findViewById(R.id.adapter_record_tv_bottom3_value);
			viewHolder.bottom4time = (TextView) convertView.findViewById(R.id.adapter_record_tv_bottom4_time);
			viewHolder.bottom4num = (TextView) convertView.findViewById(R.id.adapter_record_tv_bottom4_num);
			viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.adapter_record_status);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HashMap<String,Object> record = sationList.get(position);
		// 出发站 - 到达站
		String stations = record.get("carry_sta_name") + " - " + record.get("stop_name");

		String driveDate = String.valueOf(record.get("drv_date"));
		// The value is cast to String and compared with equals, so each record needs
		// sell_succeeded_at, and created_at when it is empty, as non-null text.
		String sell_succeeded_at = (String) record.get("sell_succeeded_at");

		// 下单日期：优先使用出票成功时间，否则使用创建时间
		String nowDate = "";
		if (sell_succeeded_at.equals("")) {
			String created_at = (String) record.get("created_at");
			// When both times are empty, the date shows "未知".
			if (created_at.equals("")) {
				nowDate = "未知";
			} else {
				String temCreated_at = "";
				// "YYYY-MM-DD hh:mm:ss" becomes "YYYY年MM月DD日". If there is no space or fewer than
				// three dash parts, nowDate stays empty.
				if (created_at.split(" ").length > 1) {
					temCreated_at = created_at.split(" ")[0];
				}
				if (temCreated_at.split("-").length > 2) {
					nowDate = temCreated_at.split("-")[0] + "年" + temCreated_at.split("-")[1] + "月" + temCreated_at.split("-")[2] + "日";
				}
			}
		} else {
			String temsell_succeeded_at = "";
			// Same conversion as for created_at, applied to the sale time.
			if (sell_succeeded_at.split(" ").length > 1) {
				temsell_succeeded_at = sell_succeeded_at.split(" ")[0];
			}
			if (temsell_succeeded_at.split("-").length > 2) {
				nowDate = temsell_succeeded_at.split("-")[0] + "年" + temsell_succeeded_at.split("-")[1] + "月" + temsell_succeeded_at.split("-")[2] + "日";
			}
		}
		// For schedule type 1, "前有效" is appended to the drive date.
		if (String.valueOf(record.get("sch_type_id")).equals("1")) {
			driveDate += "前有效";
		}

		viewHolder.top1Name.setText(stations);
		viewHolder.center1Value.setText(String.valueOf(record.get("sch_id")));
		viewHolder.bottom1Name.setText(String.valueOf(record.get("sch_type_name")));
		// Cleared on each bind so a reused row shows nothing there.
		viewHolder.bottom2Name.setText("");
		viewHolder.bottom2Value.setText(driveDate);
		viewHolder.bottom3Value.setText(String.valueOf(record.get("full_price")));
		// The key entry must be a list. Its size is the ticket count shown in bottom4num and, when
		// record_num is not "0", in top3Value.
		ArrayList<HashMap<String,String>> recordList = (ArrayList<HashMap<String,String>>) record.get("key");
		viewHolder.bottom4num.setText(String.valueOf(recordList.size()));
		viewHolder.bottom4time.setText(nowDate);
		// record_num "0" hides top3Value. A missing entry becomes "null" through String.valueOf,
		// which leaves it shown.
		if (String.valueOf(record.get("record_num")).equals("0")) {
			viewHolder.top3Value.setVisibility(View.GONE);
		} else {
			viewHolder.top3Value.setVisibility(View.VISIBLE);
			viewHolder.top3Value.setText(String.valueOf(recordList.size()));
		}

		String orderStatus = String.valueOf(record.get("order_status"));                                //	订单状态
		String payStatus = String.valueOf(record.get("pay_order_state"));                                //	支付状态
		String showStatus = "";																		//	显示状态信息
		// Only a pending order gets a status; every other order status shows empty text.
		if (orderStatus.equals("pending")) {                                                        //	订单状态：pending表示订单未处理
			if (payStatus.equals("succeed"))                                                        //	支付状态：succeed 表示支付成功
				showStatus = "处理中";
			else
				showStatus = "待支付";
		}
		viewHolder.tvStatus.setText(showStatus);
		return convertView;
	}

}
