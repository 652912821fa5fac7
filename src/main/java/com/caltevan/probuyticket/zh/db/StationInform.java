/*
 * Holds one station as public text fields; only city_id starts as empty text, and the rest start
 * null.
 */
package com.caltevan.probuyticket.zh.db;

public class StationInform {
	public String id,carry_sta_id,carry_sta_name,name,full_name,stop_name,short_name,en_name,code,
				num_code,province,city;
	public String city_id = "";
}
