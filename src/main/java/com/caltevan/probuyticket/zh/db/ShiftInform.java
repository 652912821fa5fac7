/*
 * Holds one bus schedule as public text fields, all starting empty except service_price "3" and
 * is_insure "0".
 */
package com.caltevan.probuyticket.zh.db;

public class ShiftInform {
	public String basedCity = "",basedStation= "",arriveCity = "",arriveStation = "",type = "",typeId = "",sch_id = "",
			bus_type_name = "",time = "",date = "",full_price = "",half_price = "",amount = "",
			carry_sta_id = "",sign_id = "",mile = "",mot_name = "",pass_id = "",extra_flag = "",
			child_amount = "",sch_type_id = "",bookingUrl = "";
	public String service_price = "3";							// 手续费
	public String is_insure = "0";								//	0 否 ，1为是
}
