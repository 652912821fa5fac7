/*
 * Checks user-entered text: digit strings, 11-digit phone numbers, email addresses, names made
 * only of letters or Chinese characters, and identity card numbers. The first four checks return
 * false for null and otherwise require the whole string to match a precompiled pattern. The ID
 * check upper-cases the input and passes it to the nested ValidIDCcard. That class tests, in
 * order, the length, then the embedded birth date, then, for 18-character numbers only, the digits
 * and the final check character.
 */
package com.caltevan.probuyticket.zh.define;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 输入信息合法性校验
 */
public class ValidTools {
	/**
	 * 姓名正则，可包含汉字、英文
	 */
	private static final Pattern PATTERN_NAME = Pattern
			.compile("[\u4e00-\u9fa5a-zA-Z]+$");

	/**
	 * 手机号码正则，11位数字
	 */
	private static final Pattern PATTERN_PHONE_NUMBER = Pattern
			.compile("[0-9]{11}");

	/**
	 * 邮箱正则
	 */
	private static final Pattern PATTERN_EMAIL = Pattern
			.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.[a-zA-Z0-9_-]+)+");

	/**
	 * 数字正则
	 */
	private static final Pattern PATTERN_NUMBER = Pattern.compile("[0-9]+$");

	/**
	 * 判断是否为数字
	 * 
	 * @param text
	 * @return
	 */
	public static boolean isNumber(String text) {
		if (text == null) {
			return false;
		}

		// matches() requires the whole string to fit and + needs at least one digit, so both ""
		// and "12a" return false.
		Matcher matcher = PATTERN_NUMBER.matcher(text);
		return matcher.matches();
	}

	/**
	 * 判断是否为身份证号
	 * 
	 * @param idNumber
	 * @return 合法返回true 非法返回false
	 */
	public static boolean isIDNumber(String idNumber) {
		// This check has no null guard of its own, because toUpperCase runs before checkIDCard's
		// null test, so callers must pass a non-null string.
		return ValidIDCcard.checkIDCard(idNumber.toUpperCase());
	}

	/**
	 * 判断邮箱地址是否合法
	 * 
	 * @param email
	 * @return true合法 false不合法
	 */
	public static boolean isEmail(String email) {
		if (email == null) {
			return false;
		}

		Matcher matcher = PATTERN_EMAIL.matcher(email);
		return matcher.matches();
	}

	/**
	 * 判断是否为姓名，可包含汉字、英文
	 * 
	 * @param name
	 *            姓名
	 * @return true包含 false不包含
	 */
	public static boolean isName(String name) {
		if (name == null) {
			return false;
		}

		Matcher matcher = PATTERN_NAME.matcher(name);
		return matcher.matches();
	}

	/**
	 * 11位手机号码
	 * 
	 * @param phoneNumber
	 * @return true是 false不是
	 */
	public static boolean isPhoneNumber(String phoneNumber) {
		if (phoneNumber == null) {
			return false;
		}

		// Exactly eleven ASCII digits are required, with no prefix, spaces or separators.
		Matcher matcher = PATTERN_PHONE_NUMBER.matcher(phoneNumber);
		return matcher.matches();
	}

	/**
	 * Holds no state; checkIDCard is the entry point and calls the other methods in a fixed order.
	 */
	private static class ValidIDCcard {

		/**
		 * Indexed by the weighted digit sum modulo 11, so for example a remainder of 2 selects
		 * "X".
		 */
		private static final String CheckCode = "10X98765432";

		private static final byte newIDLen = 18;

		private static final byte oldIDLen = 15;

		/**
		 * Prefixed to the six-digit date of a 15-character number, so those numbers are read as
		 * 19xx dates.
		 */
		private static final String yearFlag = "19";

		/**
		 * Offset of the birth date in both formats.
		 */
		private static final byte fPart = 6;

		private static final byte fMod = 11;

		private static void setWiBuffer(byte[] buf) {
			for (int i = 0; i < buf.length; i++) {
				// The weight for position i is 2^(length−i) mod 11. With the 17-byte buffer, i=0
				// gives 131072 mod 11 = 7 and i=16 gives 2, and every weight is below 11, so it
				// fits in a byte.
				buf[i] = (byte) ((int) Math.pow(2.0, buf.length - i) % fMod);
			}
		}

		private static String getCheckFlag(String idNum) {
			int respInt = 0;
			byte[] wIBuff = new byte[17];
			setWiBuffer(wIBuff);
			for (int i = 0; i < 17; i++) {
				// The caller has checked that each of the first 17 characters is a digit.
				respInt += Integer.parseInt(idNum.substring(i, i + 1))
						* wIBuff[i];
			}

			// Reduces the digit-times-weight sum to 0..10, which is always a valid index into
			// CheckCode.
			respInt %= fMod;
			return CheckCode.substring(respInt, respInt + 1);
		}

		private static boolean checkLength(String cardID) {
			return cardID.length() == oldIDLen || cardID.length() == newIDLen;
		}

		/**
		 * 18-character numbers carry yyyyMMdd at offsets 6–13, and 15-character numbers carry
		 * yyMMdd at offsets 6–11, so "850312" becomes "19850312".
		 */
		private static String getIDDate(String cardID, boolean isNew) {
			if (isNew)
				return cardID.substring(fPart, fPart + 8);
			else
				return (new StringBuilder(yearFlag)).append(
						cardID.substring(fPart, fPart + 6)).toString();
		}

		private static boolean checkDate(String idDate) {
			StringBuffer tmpDate = (new StringBuffer(idDate.substring(0, 4)))
					.append("-").append(idDate.substring(4, 6)).append("-")
					.append(idDate.substring(6, 8));
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// Non-lenient parsing rejects impossible dates such as 19850230 instead of rolling
			// them over into March.
			df.setLenient(false);
			try {
				return df.parse(tmpDate.toString()) != null;
			} catch (ParseException parseException) {
			}
			// Reached only when parsing throws.
			return false;
		}

		private static boolean isNew(String cardID) {
			return cardID.length() == newIDLen;
		}

		public static Boolean checkIDCard(String idNumber) {
			if (idNumber == null)
				return Boolean.valueOf(false);
			if (!checkLength(idNumber)) {
				return Boolean.valueOf(false);
			}
			// The date is tested before the digits, so a malformed date in either format fails
			// here first.
			if (!checkDate(getIDDate(idNumber, isNew(idNumber)))) {
				return Boolean.valueOf(false);
			}
			// 15-character numbers are accepted after the length and date tests alone, and only
			// 18-character numbers get the digit and check-character tests.
			if (isNew(idNumber)) {
				// getCheckFlag needs the first 17 characters to be digits.
				if (!isNumber(idNumber.substring(0, 17))) {
					return Boolean.valueOf(false);
				}
				String ckFlag = idNumber.substring(idNumber.length() - 1,
						idNumber.length());
				// Compares the computed check character with the last character; both sides are
				// upper case, so "x" equals "X".
				if (!getCheckFlag(idNumber).equals(ckFlag.toUpperCase())) {
					return Boolean.valueOf(false);
				}
			}
			return Boolean.valueOf(true);
		}
	}

}
