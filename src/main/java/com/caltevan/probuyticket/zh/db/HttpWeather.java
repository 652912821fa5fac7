package com.caltevan.probuyticket.zh.db;

import android.content.Context;

import com.caltevan.probuyticket.zh.http.NetTool;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET requests (station updates, token, weather) and the weather reply parser.
 */
public class HttpWeather {

    /** Six days, a day and a night icon each. */
    private static final int PIC_COUNT = 12;

    /**
     * GETs url and returns the body as UTF-8 text. Any failure (no connection, HTTP status 400 or
     * more) gives BasicString.wrong_sign_string; never null. context is not needed for the call.
     */
    public String connServerForResult(String url, Context context) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            int code = conn.getResponseCode();
            if (code >= 400 || code < 0) {
                return BasicString.wrong_sign_string;
            }
            byte[] data = NetTool.readStream(conn.getInputStream());
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return BasicString.wrong_sign_string;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads {"weatherinfo":{"img1":"0","img2":"1",...,"img12":"7"}}, where each imgN is a weather
     * code and "99" repeats the previous code. Returns 12 drawable names: index i gets "d" + code
     * for even i (day) and "n" + code for odd i (night). "99" in img1 has nothing to repeat and
     * gives "". Any parse failure gives 12 empty strings; the result is never null.
     */
    public String[] PicJson(String json) {
        String[] pics = new String[PIC_COUNT];
        for (int i = 0; i < PIC_COUNT; i++) {
            pics[i] = "";
        }
        try {
            JSONObject info = new JSONObject(json).getJSONObject("weatherinfo");
            String[] result = new String[PIC_COUNT];
            String previous = null;
            for (int i = 0; i < PIC_COUNT; i++) {
                String code = info.getString("img" + (i + 1)).trim();
                if (code.equals("99")) {
                    code = previous;
                } else {
                    // "01" and "1" name the same icon.
                    code = String.valueOf(Integer.parseInt(code));
                }
                if (code == null) {
                    result[i] = "";
                } else {
                    result[i] = (i % 2 == 0 ? "d" : "n") + code;
                }
                previous = code;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return pics;
        }
    }
}
