package com.caltevan.probuyticket.zh.zfb;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Alipay SDK's result text, "resultStatus={9000};memo={...};result={...}", split into its
 * parts. Each value is what lies between "key={" and the last "}" before the next part, so a
 * value may itself hold braces or semicolons. Missing parts read as "".
 */
public class PayResult {

    private static final Pattern PART = Pattern.compile("(?:^|;)\\s*(resultStatus|memo|result)=\\{");

    private String resultStatus = "";
    private String result = "";
    private String memo = "";

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        Matcher m = PART.matcher(rawResult);
        String key = null;
        int valueStart = 0;
        while (m.find()) {
            if (key != null) {
                put(key, rawResult.substring(valueStart, m.start()));
            }
            key = m.group(1);
            valueStart = m.end();
        }
        if (key != null) {
            put(key, rawResult.substring(valueStart));
        }
    }

    /** Stores the text up to the part's closing brace. */
    private void put(String key, String segment) {
        int end = segment.lastIndexOf('}');
        String value = end >= 0 ? segment.substring(0, end) : segment;
        if (key.equals("resultStatus")) {
            resultStatus = value;
        } else if (key.equals("memo")) {
            memo = value;
        } else {
            result = value;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
