package com.caltevan.probuyticket.zh.define;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringAboutBaseClass {
    /**
     * matches() requires the whole Str to fit modleStr, so a partial match returns false.
     */
    public static boolean isModleStr(String Str, String modleStr) {
        Pattern p = Pattern.compile(modleStr);
        Matcher m = p.matcher(Str);
        return m.matches();
    }
}
