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

	/**
	 * Turns the ticket_lines_query array into ShiftInform rows. "{}", "" or "-1" give an empty
	 * list, and a null string throws. If a JSON error occurs, the rows parsed before it are kept
	 * and the rest are dropped.
	 */
	public static ArrayList<ShiftInform> getList(String lineList,String city,int formType){
		
		ArrayList<ShiftInform>	array=new ArrayList<ShiftInform>();
		if(lineList.equals("{}")||lineList.equals("")||lineList.equals("-1"))
			return array;
		else{
			array = new ArrayList<ShiftInform>();
			try {
				JSONObject object=new JSONObject(lineList.toString());
				JSONArray jsArray = object.getJSONArray("ticket_lines_query");
				for(int i=0;i<jsArray.length();i++){
					ShiftInform form=new ShiftInform();
					JSONObject jsObject = (JSONObject) jsArray.get(i);

					// basedCity comes from the caller, not from the JSON.
					form.basedCity=city;
					form.basedStation=jsObject.getString("carry_sta_name");
					form.arriveCity= jsObject.getString("stop_name");
					form.arriveStation= jsObject.getString("end_sta_name");
					form.type= jsObject.getString("sch_type_name");
					form.typeId= jsObject.getString("sch_type_id");
					form.bus_type_name=jsObject.getString("bus_type_name");
					form.sch_id= jsObject.getString("sch_id");
					form.full_price=jsObject.getString("full_price");
					form.half_price=jsObject.getString("half_price");
					form.carry_sta_id=jsObject.getString("carry_sta_id");
					form.sign_id=jsObject.getString("sign_id");

					String temTime = jsObject.getString("drv_date_time");
					// The value is split only if it contains a space: the part before becomes date
					// and the part after becomes time. Without a space both stay empty.
					if(temTime.split(" ").length > 1){
						form.time = temTime.split(" ")[1];
						form.date = temTime.split(" ")[0];
					}

					form.amount = jsObject.getString("amount");
					form.mile = jsObject.getString("mile");
					form.mot_name = jsObject.getString("mot_name");
					form.pass_id = jsObject.getString("pass_id");
					form.extra_flag = jsObject.getString("extra_flag");
					form.child_amount = jsObject.getString("child_amount");
					form.sch_type_id = jsObject.getString("sch_type_id");
					form.bookingUrl = jsObject.getString("booking_url");
					// These overwrite the defaults "3" and "0". A missing key throws and ends the
					// loop.
					form.service_price = jsObject.getString("service_price");
					form.is_insure = jsObject.getString("is_insure");

					array.add(form);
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
			String totleNum="0";
			try {
				JSONObject object=new JSONObject(result);
				// If totalCount is missing, totleNum stays "0" and an empty list is returned. A
				// non-numeric value makes parseInt throw, and that is not caught here.
				totleNum = object.getString("totalCount");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Map<String,String> map1 = new HashMap<String, String>();
			if(Integer.parseInt(totleNum) > 0)
			{
				map1.put("city", city);
				map1.put("carry_sta_id", carry_sta_id);
				map1.put("station", "所有班次");
				map1.put("num", totleNum);
				listm.add(map1);
				try {
					JSONObject object=new JSONObject(result.toString());
					JSONArray jsArray = object.getJSONArray("header");

					for(int i=0;i<jsArray.length();i++){
						Map<String,String> map = new HashMap<String, String>();
						JSONObject jsObject = (JSONObject) jsArray.get(i);
						// Each header entry is keyed by its own index; for example, the third
						// entry holds "row2".
						JSONObject jobj = jsObject.getJSONObject("row"+i);
						map.put("city", city);
						map.put("station", jobj.getString("carry_sta_name"));
						map.put("carry_sta_id", jobj.getString("carry_sta_id"));
						map.put("num", jobj.getString("count"));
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
					RecordVariable user = new RecordVariable();
					JSONObject jsObject = jsArray.getJSONObject(i);

					user.id = jsObject.getString("ticket_id");
					user.carry_sta_id = jsObject.getString("carry_sta_id");
					user.carry_sta_name = jsObject.getString("carry_sta_name");
					user.str_date = jsObject.getString("drv_date");
					user.sign_id = jsObject.getString("sign_id");
					user.stop_name = jsObject.getString("stop_name");
					user.phone_num = jsObject.getString("receive_phone");// 联系电话
					user.ticket_code = jsObject.getString("code");// 取票码
					user.inserttime = jsObject.getString("created_at");// 订单插入时间
					user.insure_no = jsObject.getString("insure_no");
					user.success_at = jsObject.getString("updated_at");// 成功时间
					user.full_price = jsObject.getString("full_price");
					user.half_price = jsObject.getString("half_price");
					user.sch_type_name = jsObject.getString("sch_type_name");
					user.bus_type_name = jsObject.getString("bus_type_name");
					for (int x = 0; x < list.size(); x++) {
						if (jsObject.getString("ordernum").equals(list.get(x))) {
							String ids = jsObject.getString("ticket_ids");
							if (!ids.equals("")) {
								// record_num is the count of comma-separated ids, so "11,12,13"
								// gives "3". An empty ticket_ids leaves record_num unset.
								user.record_num = ids.split("\\,").length + "";
							}
						}
					}
					data.add(user);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
