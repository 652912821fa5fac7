/*
 * Process-wide static state shared across screens: insurance settings, the current passenger list,
 * order and ticket id strings, counters and flags. All fields are plain mutable statics with no
 * synchronisation of their own. DBM's batch writers raise intoLen by one per row they execute.
 */
package com.caltevan.probuyticket.zh.db;

import com.caltevan.probuyticket.R;

import java.util.ArrayList;
import java.util.HashMap;

public class GlobalVariable {

    public static int resourceId = R.attr.actionModeShareDrawable;
    public static Boolean glIsRef = true;
    public static String glToken = "";

    //保险
    public static String gv_is_insure = "0";
    public static String handing_money = "0";
    public static String can_save_money = "30000.00";//可保险额度
    public static String insave_money = "2";//每份保险额度
    public static ArrayList<BuyTicketVariable> userInformList
            = new ArrayList<BuyTicketVariable>();
    public static HashMap<String, Object> glRecoreList = new HashMap<String, Object>();
    /**
     * Both start as the text "[]", an empty JSON array.
     */
    public static String orders_ids = "[]";
    public static String ticket_ids = "[]";
    /**
     * Has room for 12 picture names, and every slot starts null.
     */
    public static String[] weather_pic = new String[12];
    public static int booking_record = 0;
    public static int favorit_record = 0;
    public static long curTime = 0;
    public static String isHide = "1";
    public static String loginTime = "2013-10-29 10:00:00";
    /**
     * A zero-length final array that holds no data and serves as a shared monitor object.
     */
    public static final byte[] _writeLock = new byte[0];
    public static String hxTime = "";
    public static String carType = "";
    public static String scStr = "";
    public static int intoLen = 0;
    //第一次打开的提示
    public static boolean isTipfirst = true;
}
