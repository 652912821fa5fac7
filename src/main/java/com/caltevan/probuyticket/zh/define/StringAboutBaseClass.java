package com.caltevan.probuyticket.zh.define;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringAboutBaseClass {
    /**
     * matches() requires the whole text to fit regex, so a partial match returns false.
     */
    public static boolean isModleStr(String text, String regex) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        return m.matches();
    }
}
