/*
 * Sends a JSON body as a UTF-8 POST on the calling thread and returns the response text; since
 * error statuses and exceptions also come back as plain strings, a caller cannot tell a body from
 * a failure by type.
 */
package com.yy.udbauth.log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP POST of a JSON body for CloudLogHelper.
 */
public class HttpLoader {
    /**
     * Answers the response body, or the failure's text when no answer came.
     */
    public static String postJson(String api, String json) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(api).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            // The connect wait and the read wait each stop after 10 000 ms; the timeout exception
            // is returned as its text.
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Statuses of 400 and above come on the error stream, since getInputStream throws for
            // them; that stream may be null, hence the check below.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            return String.valueOf(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
