/*
 * Turns JSON text from the server into lists for the app: bus schedules as ShiftInform objects,
 * station counts as maps, and tickets as RecordVariable objects. Each method returns an empty list
 * for the inputs "{}", "" or "-1". A JSONException ends parsing and returns the items collected up
 * to that point. Every key read with getString must be present, or parsing stops at that item.
 */
package com.caltevan.probuyticket.zh.define;

import com.caltevan.probuyticket.zh.db.RecordVariable;
import com.caltevan.probuyticket.zh.db.ShiftInform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisJson {

	public static ArrayList<ShiftInform> getList(String lineList,String city,int formType){
		
		ArrayList<ShiftInform>	array=new ArrayList<ShiftInform>();
		// The three marker values are checked before parsing; a null lineList throws
		// NullPointerException at the first equals.
		if(lineList.equals("{}")||lineList.equals("")||lineList.equals("-1"))
			return array;
		else{
			array = new ArrayList<ShiftInform>();
			try {
				// Expects an object whose ticket_lines_query array holds one object per schedule.
				JSONObject object=new JSONObject(lineList.toString());
				JSONArray jsArray = object.getJSONArray("ticket_lines_query");
				for(int i=0;i<jsArray.length();i++){
					ShiftInform shift=new ShiftInform();
					JSONObject jsObject = (JSONObject) jsArray.get(i);

					// basedCity comes from the caller, not from the JSON.
					shift.basedCity=city;
					shift.basedStation=jsObject.getString("carry_sta_name");
					shift.arriveCity= jsObject.getString("stop_name");
					shift.arriveStation= jsObject.getString("end_sta_name");
					shift.type= jsObject.getString("sch_type_name");
					shift.typeId= jsObject.getString("sch_type_id");
					shift.bus_type_name=jsObject.getString("bus_type_name");
					shift.sch_id= jsObject.getString("sch_id");
					shift.full_price=jsObject.getString("full_price");
					shift.half_price=jsObject.getString("half_price");
					shift.carry_sta_id=jsObject.getString("carry_sta_id");
					shift.sign_id=jsObject.getString("sign_id");

					// A value "YYYY-MM-DD HH:MM" gives date "YYYY-MM-DD" and time "HH:MM". A value
					// with no space leaves both empty, and any pieces after the second are
					// ignored.
					String temTime = jsObject.getString("drv_date_time");
					if(temTime.split(" ").length > 1){
						shift.time = temTime.split(" ")[1];
						shift.date = temTime.split(" ")[0];
					}

					shift.amount = jsObject.getString("amount");
					shift.mile = jsObject.getString("mile");
					shift.mot_name = jsObject.getString("mot_name");
					shift.pass_id = jsObject.getString("pass_id");
					shift.extra_flag = jsObject.getString("extra_flag");
					shift.child_amount = jsObject.getString("child_amount");
					// The same sch_type_id value fills both typeId above and this field.
					shift.sch_type_id = jsObject.getString("sch_type_id");
					shift.bookingUrl = jsObject.getString("booking_url");
					// These overwrite the defaults "3" and "0"; if either key is missing, the
					// exception stops the loop here and this shift is not added.
					shift.service_price = jsObject.getString("service_price");
					shift.is_insure = jsObject.getString("is_insure");

					array.add(shift);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return array;
	}
	/** 所有班次的车站和相应数量 */
	public static ArrayList<Map<String,String>> getCountList(String result,String city,String carry_sta_id){
		ArrayList<Map<String,String>> listm = new ArrayList<Map<String,String>>();
		if(result.equals("{}")||result.equals("")||result.equals("-1"))
		{
			return listm;
		} else {
			listm = new ArrayList<Map<String,String>>();
			// Stays "0" unless totalCount is read, which makes the check below return an empty
			// list.
			String totalNum="0";
			try {
				JSONObject object=new JSONObject(result);
				// If totalCount is missing, totalNum stays "0" and an empty list is returned. A
				// non-numeric value makes parseInt throw, and that is not caught here.
				totalNum = object.getString("totalCount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String,String> allRow = new HashMap<String, String>();
			// The first entry is a summary row with station "所有班次" and the total count. For
			// example, totalCount "12" with two header elements gives three maps.
			if(Integer.parseInt(totalNum) > 0)
			{
				allRow.put("city", city);
				allRow.put("carry_sta_id", carry_sta_id);
				allRow.put("station", "所有班次");
				allRow.put("num", totalNum);
				listm.add(allRow);
				try {
					JSONObject object=new JSONObject(result.toString());
					JSONArray jsArray = object.getJSONArray("header");

					for(int i=0;i<jsArray.length();i++){
						Map<String,String> map = new HashMap<String, String>();
						JSONObject jsObject = (JSONObject) jsArray.get(i);
						// Element i of header must wrap its data under the key "row"+i, so element
						// 0 holds row0 and element 1 holds row1; a mismatch ends the loop and
						// keeps the rows added so far.
						JSONObject row = jsObject.getJSONObject("row"+i);
						// Each station row takes the city from the caller; carry_sta_id comes from
						// the row itself, not from the argument.
						map.put("city", city);
						map.put("station", row.getString("carry_sta_name"));
						map.put("carry_sta_id", row.getString("carry_sta_id"));
						map.put("num", row.getString("count"));
						listm.add(map);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return listm;
	}
	/** 获取订单返回的内容 */
	public static ArrayList<RecordVariable> getRecord(String result, int num,List<String> list) {
		ArrayList<RecordVariable> data = new ArrayList<RecordVariable>();
		if (result.equals("{}") || result.equals("") || result.equals("-1")) {
			return data;
		} else {
			data = new ArrayList<RecordVariable>();
			try {
				JSONObject object = new JSONObject(result);
				object.getString("ticket_list");
				JSONArray jsArray = object.getJSONArray("ticket_list");
				for (int i = 0; i < jsArray.length(); i++) {
					RecordVariable record = new RecordVariable();
					JSONObject jsObject = jsArray.getJSONObject(i);

					record.id = jsObject.getString("ticket_id");
					record.carry_sta_id = jsObject.getString("carry_sta_id");
					record.carry_sta_name = jsObject.getString("carry_sta_name");
					record.str_date = jsObject.getString("drv_date");
					record.sign_id = jsObject.getString("sign_id");
					record.stop_name = jsObject.getString("stop_name");
					record.phone_num = jsObject.getString("receive_phone");// 联系电话
					record.ticket_code = jsObject.getString("code");// 取票码
					record.inserttime = jsObject.getString("created_at");// 订单插入时间
					record.insure_no = jsObject.getString("insure_no");
					record.success_at = jsObject.getString("updated_at");// 成功时间
					record.full_price = jsObject.getString("full_price");
					record.half_price = jsObject.getString("half_price");
					record.sch_type_name = jsObject.getString("sch_type_name");
					record.bus_type_name = jsObject.getString("bus_type_name");
					// record_num is set only when this ticket's ordernum appears in list; it is
					// the number of comma-separated ids, so "7,8,9" gives "3". When list is not
					// empty, ordernum must exist or parsing stops.
					for (int x = 0; x < list.size(); x++) {
						if (jsObject.getString("ordernum").equals(list.get(x))) {
							String ids = jsObject.getString("ticket_ids");
							// An empty ticket_ids is skipped because splitting "" gives one piece,
							// which would count as 1.
							if (!ids.equals("")) {
								record.record_num = ids.split("\\,").length + "";
							}
						}
					}
					data.add(record);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
