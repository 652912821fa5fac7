package com.caltevan.probuyticket.zh.db;

import android.content.Context;

import com.caltevan.probuyticket.zh.http.NetTool;

/**
 * POST requests whose reply is wanted as text.
 */
public class HttpData {

    /**
     * POSTs body (form text or JSON text, see NetTool) to url and returns the reply as UTF-8
     * text. Any failure gives BasicString.wrong_sign_string; never null.
     */
    public String postData(String body, String url, Context context) {
        try {
            byte[] data = NetTool.readStream(NetTool.getInputStreamByPost(url, body, "UTF-8"));
            return new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return BasicString.wrong_sign_string;
        }
    }
}
