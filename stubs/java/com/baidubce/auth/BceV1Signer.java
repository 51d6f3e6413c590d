/*
 * Stand-in for the cloud storage SDK's request signer (BCE auth v1): signs method, path, query
 * and the host, content and x-bce-* headers with a key derived from the secret key, and sets the
 * Authorization header.
 */
package com.baidubce.auth;

import com.baidubce.internal.InternalRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class BceV1Signer {
    private static final int EXPIRATION_SECONDS = 1800;

    public void sign(InternalRequest request, DefaultBceSessionCredentials credentials) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        String timestamp = fmt.format(new Date());
        // An explicit port is always appended here, 80 and 443 included, whereas the BCE SDK adds
        // it to the Host header only when it is not the scheme's default.
        request.a("Host", request.uri.getHost() + (request.uri.getPort() > 0 ? ":" + request.uri.getPort() : ""));
        request.a("x-bce-date", timestamp);
        if (credentials.getSessionToken() != null && !credentials.getSessionToken().isEmpty()) {
            request.a("x-bce-security-token", credentials.getSessionToken());
        }
        String prefix = "bce-auth-v1/" + credentials.getAccessKeyId() + "/" + timestamp + "/" + EXPIRATION_SECONDS;
        String signingKey = hmacHex(credentials.getSecretKey(), prefix);

        TreeMap<String, String> headers = new TreeMap<>();
        for (Map.Entry<String, String> h : request.b.entrySet()) {
            String name = h.getKey().trim().toLowerCase(Locale.US);
            if (name.equals("host") || name.equals("content-length") || name.equals("content-type")
                    || name.equals("content-md5") || name.startsWith("x-bce-")) {
                headers.put(encode(name), encode(h.getValue().trim()));
            }
        }
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, String> h : headers.entrySet()) lines.add(h.getKey() + ":" + h.getValue());
        String canonicalHeaders = String.join("\n", lines);
        String signedHeaders = String.join(";", headers.keySet());

        TreeMap<String, String> params = new TreeMap<>();
        for (Map.Entry<String, String> q : request.params.entrySet()) {
            if (q.getKey().equalsIgnoreCase("authorization")) continue;
            params.put(encode(q.getKey()), q.getValue() == null ? "" : encode(q.getValue()));
        }
        List<String> query = new ArrayList<>();
        for (Map.Entry<String, String> q : params.entrySet()) query.add(q.getKey() + "=" + q.getValue());

        String canonicalRequest = request.method.name() + "\n" + encode(request.uri.getPath()).replace("%2F", "/")
                + "\n" + String.join("&", query) + "\n" + canonicalHeaders;
        String signature = hmacHex(signingKey, canonicalRequest);
        request.a("Authorization", prefix + "/" + signedHeaders + "/" + signature);
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmacHex(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] out = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : out) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
