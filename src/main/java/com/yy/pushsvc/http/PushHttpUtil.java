/*
 * Sends push server requests: a JSON POST over the system HTTP stack. post and postUseSystem
 * answer the same way, since no other stack is bundled. A request that fails answers status 0
 * with the error.
 */
package com.yy.pushsvc.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PushHttpUtil {
    /**
     * Used for both the connect and the read timeout, so a silent server makes the call answer
     * after up to 10 seconds per phase, with status 0 and the timeout's exception text.
     */
    private static final int TIMEOUT_MS = 10_000;

    public static PushHttpResp post(boolean isTest, PushHttpReq req) {
        return postUseSystem(isTest, req);
    }

    /**
     * isTest is not read here; the URL and the body come from req only.
     */
    public static PushHttpResp postUseSystem(boolean isTest, PushHttpReq req) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(req.getUrl()).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                // A null body is sent as zero bytes, so the POST still carries an empty body.
                out.write(req.body == null ? new byte[0] : req.body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            // For 4xx and 5xx answers the body is read from the error stream. That stream may be
            // null, and then the result is the empty string.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream is = in) {
                    byte[] b = new byte[4096];
                    int n;
                    while ((n = is.read(b)) > 0) buf.write(b, 0, n);
                }
            }
            // Status and body are returned as they came; PushHttpResp counts only 200 as success.
            return new PushHttpResp(code, buf.toString("UTF-8"));
        } catch (Exception e) {
            // Any failure, including a malformed URL or a timeout, becomes status 0 with the
            // exception's text as the result.
            return new PushHttpResp(0, e.toString());
        } finally {
            // This runs on both paths and releases the connection after the body was read or the
            // request failed.
            if (conn != null) conn.disconnect();
        }
    }
}
