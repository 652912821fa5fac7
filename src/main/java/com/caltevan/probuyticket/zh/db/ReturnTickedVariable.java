/*
 * One ticket's refund state. The constructor sets every field, with insave starting true while
 * returned, choose and buyInsave start false.
 */
package com.caltevan.probuyticket.zh.db;

public class ReturnTickedVariable {
	
	public Boolean returned, carrChilder,choose, buyInsave;
	public String name, number, idTyper, ticketTyper,
			insaveMoney,ticketId,tickStyle,insure_no;
	public Boolean insave;

	public ReturnTickedVariable() {
		super();
		returned = false;
		name = "";
		number = "";
		idTyper = "0";
		ticketTyper = "0";
		carrChilder = false;
		choose = false;
		insave = true;
		insaveMoney="";
		ticketId="";
		tickStyle="";
		insure_no="";
		buyInsave=false;
	}

}
