package com.caltevan.probuyticket.zh.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP helpers for the screens' server calls. Callers run these on worker threads and turn
 * any exception into an empty reply.
 */
public class NetTool {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 20 * 1000;

    /**
     * POSTs body exactly as given, encoded with charset, and returns the response stream. A body
     * that starts with "{" or "[" is sent as JSON, anything else (including "") as form text.
     * A connection failure or an HTTP status of 400 or more throws.
     */
    public static InputStream getInputStreamByPost(String url, String body, String charset)
            throws Exception {
        if (body == null) {
            body = "";
        }
        if (charset == null || charset.length() == 0) {
            charset = "UTF-8";
        }
        byte[] data = body.getBytes(charset);
        String trimmed = body.trim();
        String contentType;
        if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
            contentType = "application/json; charset=" + charset;
        } else {
            contentType = "application/x-www-form-urlencoded; charset=" + charset;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", contentType);
        conn.setFixedLengthStreamingMode(data.length);

        OutputStream os = conn.getOutputStream();
        try {
            os.write(data);
            os.flush();
        } finally {
            os.close();
        }

        int code = conn.getResponseCode();
        if (code >= 400 || code < 0) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " from " + url);
        }
        return conn.getInputStream();
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            inStream.close();
        }
        return out.toByteArray();
    }
}
