/*
 * One ticket record as public strings. id, success_at and insure_no start empty, record_num starts
 * "0", and the rest start null.
 */
package com.caltevan.probuyticket.zh.db;

public class RecordVariable {

	public String id="",sign_id,pay_order_id,uid,buy_ticket_info,ordernum,carry_sta_id, carry_sta_name, stop_name,
			inserttime, sch_id,
			sch_type_name, str_date, full_price, half_price, phone_num,
			bus_type_name, mile,orders_ids,ticket_ids,returntids,success_at="",insure_no="",serialnum,ticket_code;
	public String record_num="0";

}
