/*
 * Static helpers: minute differences between timestamps in "yyyy-MM-dd HH:mm:ss" form, money text
 * with thousands grouping, and a display length that counts non-ASCII characters twice.
 */
package com.caltevan.probuyticket.zh.util;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OftenMethod {
    /**
     * The current time is formatted and parsed back so milliseconds drop out; e.g. a target 90
     * minutes ahead gives 90.0, a past one a negative value, and any parse failure returns 0.
     */
    public static float getNewDiff(String future) {//返回目标时间与当前时间相差的分钟数
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowDate;
        float diff_dateM = 0;
        try {
            nowDate = sdf.parse(sdf.format(new Date()));
            Date futureDate = sdf.parse(future);
            diff_dateM = (float) (futureDate.getTime() - nowDate.getTime()) / (60 * 1000);

        } catch (Exception e) {
        }
        return diff_dateM;
    }

    /**
     * Same as getNewDiff but measured from serverTime instead of the device clock.
     */
    public static float getSysNewDiff(String future,String serverTime) {//返回目标时间与服务器时间相差的分钟数
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        float diff_dateM = 0;
        try {
            Date nowDate = sdf.parse(serverTime);
            Date futureDate = sdf.parse(future);
            diff_dateM = (float) (futureDate.getTime() - nowDate.getTime()) / (60 * 1000);

        } catch (Exception e) {
        }
        return diff_dateM;
    }

    /**
     * True for characters below 0x80, since integer division by 128 is then 0.
     */
    public static boolean isLetter(char c) {
        int k = 0x80;
        return c / k == 0 ? true: false;
    }

    /**
     * Example with point 2: "1234" becomes "1,234" and then "1,234.00", while "1234.5" stays
     * "1,234.5" because it already has a dot; with point 0 ".00" is always appended. Non-numeric
     * text throws from parseDouble.
     */
    public static String formatMoney(String money,int point){
        if (money == null || money.length() < 1){
            return "";
        }
        double amount = Double.parseDouble(money);
        DecimalFormat df = null;
        if (point == 0){
            df = new DecimalFormat("###,###");
        }else{
            StringBuffer sb = new StringBuffer();
            sb.append("###,###.");
            for (int i=0;i<point;i++){
                sb.append("#");
            }
            df = new DecimalFormat(sb.toString());
        }
        money = df.format(amount);
        if (!(money.indexOf(".") > -1)){
            money += ".00";
        }
        return money + "";
    }

    /**
     * Example: "ab中" gives 1 + 1 + 2 = 4; null gives 0.
     */
    public static int length(String s) {
        if (s == null)
            return 0;
        char[] c = s.toCharArray();
        int len = 0;
        for (int i = 0; i < c.length; i++) {
            len++;
            if (!isLetter(c[i])) {
                len++;
            }
        }
        return len;
    }
}
