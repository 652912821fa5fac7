/*
 * Mutable holder for one passenger's purchase entry. The constructor gives every field a default,
 * so no field starts null.
 */
package com.caltevan.probuyticket.zh.db;

public class BuyTicketVariable {

	public String id;
	public String name, number, idTyper, ticketTyper, brithday,
			child_amount;
	public Boolean carrChilder, insave, takeChild;

	public BuyTicketVariable() {
		super();
		id = "00";
		name = "";
		number = "";
		idTyper = "0";
		ticketTyper = "0";
		brithday = "0";
		carrChilder = false;
		insave = false;
		takeChild=false;
		child_amount="0";
	}
	
	
	
}
