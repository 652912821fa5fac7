/*
 * Holds fixed string constants for a merchant partner ID, seller account, PKCS8 private key and a
 * public key.
 */
package com.caltevan.probuyticket.zh.zfb;

/**
 * Final and holding only static final strings, so callers read these values directly and nothing
 * changes at runtime.
 */
public final class Keys {
	//商户PID
	public static final String DEFAULT_PARTNER = "YOUR_PARTNER_ID";
	//商户收款账号
	public static final String DEFAULT_SELLER = "YOUR_PARTNER_ID";
	//商户私钥，pkcs8格式
public static final String PRIVATE="YOUR_PRIVATE_KEY";
	//支付宝安全公钥
	public static final String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDIomQZI7yyEB2lGqQGqekAkQFEmFAKRo6412iB"+
								" HhZyTDuNcl+q+/WONJPgmRlqIbDwIkB3SaX0oqjuMq9go1hSxQvalPf4pxQ7sRj8cgVGzWr2BUAw"+
								" jWvXh31t39/pstf3sNjI4OcZr1egc9ONbBryynChmP7eNH3CQCJrT/E8ywIDAQAB";
	
}
