/*
 * Holder for a stored passenger plus its selection state. Every field gets a default, and isInsave
 * starts at "1".
 */
package com.caltevan.probuyticket.zh.db;

public class PassengerInformVariable {
	
	public String id, name, idType, idNum, ticketType, brithday,isInsave
			,isTakeChild;
	public Boolean choose,isClick;

	public PassengerInformVariable() {
		super();
		id = "00";
		name = "";
		idType = "0";
		idNum = "";
		choose = false;
		ticketType = "0";
		brithday = "0";
		isClick=false;
		isInsave="1";
		isTakeChild="0";
	}

	
}
