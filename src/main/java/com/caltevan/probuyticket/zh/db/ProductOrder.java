/*
 * Public String fields for one order. None is initialised, so all start null.
 */
package com.caltevan.probuyticket.zh.db;

public class ProductOrder {

	public String orderid,
	productno,
	goodsname,
	rating,
	partnerid,
	txnamount,
	goodscount,
	supplyorgcode1,
	supplyorgcode2,
	supplyorgcode3,
	supplyorgcode4,
	partnername,
	partnerorderid,
	sig;
}
