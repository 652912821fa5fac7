/*
 * getFromAssets returns an empty string for any file name and never reads the argument.
 */
package com.caltevan.probuyticket.zh.db;

public class Cityid {

	public String getFromAssets(String fileName) {
		String id = "";

		return id;
	}
}
