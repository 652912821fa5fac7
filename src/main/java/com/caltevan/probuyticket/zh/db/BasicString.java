/*
 * Holds shared constants (a notice text, service base addresses, payment channel names, a city
 * table) and two helpers that total a price with insurance charges and format it to two decimals.
 * Both helpers read the same insurance string: entries are separated by commas, each entry is
 * split on underscores, and its second and third fields are added. getInsureAllPrice adds a ready
 * total. getAllPrice multiplies the ticket count by the unit price first.
 */
package com.caltevan.probuyticket.zh.db;

import java.text.DecimalFormat;

public class BasicString {
	//温馨提示
	public static String wrong_msg_string="温馨提示：无法连接服务器，请确认网络连接正常!";
	//web服务器访问路径
	public static String baseUrl = "https://openapi.ticket.example/";
	public static String newUrl = "https://openapi.ticket.example/";
	public static String zfUrl = "https://openpay.ticket.example/";
	public static String weatherUrl="http://www.weather.com.cn/data/cityinfo/";
	public static String weatherPic="http://www.weather.com.cn/m/i/icon_weather/42x30/";
	/**
	 * Each entry is a city name and a numeric id joined by a colon, so a caller splits on ":" to
	 * separate the two parts.
	 */
	public static String[] cityId={"成都市:101270101","自贡市:101270301","绵阳市:101270401","南充市:101270501",
		"达州市:101270601","遂宁市:101270701","广安市:101270801","巴中市:101270901","泸州市:101271001",
		"宜宾市:101271101","内江市:101271201","资阳市:101271301","乐山市:101271401","眉山市:101271501",
		"凉山:101271601","雅安市:101271701","甘孜:101271801","阿坝:101271901","德阳市:101272001","广元市:101272101","攀枝花市:101270201"};
	public static String UpmpChannel = "proWsUnionpay";
	public static String AlipayChannel = "proWsAlipay";
	public static String baseMode = "00";
	public static String wrong_sign_string = "the network is wrong!";
	public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";

	//计算总价格
	public static String getInsureAllPrice(String insureString, int selectTicketCount,
			Float allPrice) {

		double total = 0;
		// insureString must not be null, because equals is called on it. An empty string skips
		// parsing and adds nothing.
		if (!insureString.equals("")) {
			String[] selectedInsurance = insureString.split(",");
			// A malformed entry (fewer than three parts or a non-number) ends the loop early. Sums
			// from the entries before it are kept.
			try {
				for (int i = 0; i < selectedInsurance.length; i++) {
					String selectSingleInsure[] = selectedInsurance[i]
							.split("_");
					// Example: "a_2_0.5,b_2_0.5" gives 2 + 0.5 + 2 + 0.5 = 5.0.
					total = total + Double.parseDouble(selectSingleInsure[1])
							+ Double.parseDouble(selectSingleInsure[2]);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// allPrice is added as a finished amount, so with insurance 5.0 and allPrice 30 the result
		// is "35.00". A null allPrice fails on unboxing.
		total = total + allPrice;
		// The "0.00" pattern always prints two decimals, so 12.5 becomes "12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(total);
	}

	//计算总价格
	public static String getAllPrice(String insureString, int selectTicketCount,
			Float ticketPrice) {

		double total = 0;
		if (!insureString.equals("")) {
			String[] selectedInsurance = insureString.split(",");
			try {
				for (int i = 0; i < selectedInsurance.length; i++) {
					String selectSingleInsure[] = selectedInsurance[i]
							.split("_");
					total = total + Double.parseDouble(selectSingleInsure[1])
							+ Double.parseDouble(selectSingleInsure[2]);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The float price is multiplied by the count and widened to double. Example: 3 tickets at
		// 25.5 give 76.5, plus 5.0 insurance returns "81.50".
		double ticketsTotal = selectTicketCount * ticketPrice;
		total = total + ticketsTotal;
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(total);
	}
	
}
