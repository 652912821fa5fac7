/*
 * Holds the currently selected schedule in static text fields shared across the whole process,
 * each starting empty. Any code may read or write them directly, so values stay until something
 * overwrites them. Most field names match keys of the schedule JSON that AnalysisJson reads.
 */
package com.caltevan.probuyticket.zh.define;

/**============================================================================== N&R *
 * 保存当前车次信息<br>
 * 
 * -----------------------------------------------------------------------------------------------
 * ==============================================================================         */
public class StationsVariable {
	public static String carry_sta_id = "";
	public static String end_sta_name = "";
	public static String sign_id = "";
	public static String stop_name = "";
	public static String carry_city = "";
	public static String sch_id = "";
	public static String sch_type_name = "";
	public static String carry_sta_name = "";
	public static String full_price = "";
	public static String drv_date_time = "";
	public static String bus_type_name = "";
	public static String half_price = "";
	public static String mile = "";
	public static String extra_flag = "";
	public static String amount = "";
	public static String base_time = "";
	public static String pass_id = "";
	public static String mot_name = "";
	public static String child_amount = "";
	public static String sch_type_id = "";
	public static String service_price = "";
}
