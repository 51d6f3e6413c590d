/*
 * Stand-in for the cloud storage SDK's HTTP client: signs the request, sends it once over
 * HttpURLConnection to the configured endpoint, reports body progress, and turns an error answer
 * into BceServiceException or a success answer into the asked response type.
 */
package com.baidubce.http;

import com.baidubce.BceClientConfiguration;
import com.baidubce.BceClientException;
import com.baidubce.BceServiceException;
import com.baidubce.auth.BceV1Signer;
import com.baidubce.internal.InternalRequest;
import com.baidubce.services.bos.model.BosProgressCallback;
import com.baidubce.services.bos.model.BosResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class BceHttpClient {
    private final BceClientConfiguration config;
    private final BceV1Signer signer;

    public BceHttpClient(BceClientConfiguration config, BceV1Signer signer) {
        this.config = config;
        this.signer = signer;
    }

    public <T extends BosResponse> T execute(InternalRequest request, Class<T> type, BosProgressCallback progress) {
        signer.sign(request, config.l);
        HttpURLConnection conn = null;
        try {
            StringBuilder url = new StringBuilder(request.uri.toString());
            char sep = '?';
            for (Map.Entry<String, String> q : request.params.entrySet()) {
                url.append(sep).append(URLEncoder.encode(q.getKey(), "UTF-8"));
                if (q.getValue() != null) url.append('=').append(URLEncoder.encode(q.getValue(), "UTF-8"));
                sep = '&';
            }
            // The request goes out exactly once on a plain connection; the retry policy in
            // config.b is never consulted, whereas the BCE SDK's own client retries failed
            // requests under that policy.
            conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            conn.setConnectTimeout(config.f);
            conn.setReadTimeout(config.g);
            conn.setRequestMethod(request.method.name());
            for (Map.Entry<String, String> h : request.b.entrySet()) {
                if (!h.getKey().equalsIgnoreCase("Host")) conn.setRequestProperty(h.getKey(), h.getValue());
            }
            if (request.e != null) {
                long total = Long.parseLong(request.b.containsKey("Content-Length") ? request.b.get("Content-Length") : "-1");
                conn.setDoOutput(true);
                if (total >= 0) conn.setFixedLengthStreamingMode(total);
                try (OutputStream out = conn.getOutputStream()) {
                    byte[] buf = new byte[8192];
                    long sent = 0;
                    int n;
                    while ((n = request.e.read(buf, 0, buf.length)) > 0) {
                        out.write(buf, 0, n);
                        sent += n;
                        if (progress != null) progress.onProgress(sent, total);
                    }
                }
            }
            int status = conn.getResponseCode();
            String body = readAll(status >= 400 ? conn.getErrorStream() : conn.getInputStream());
            if (status >= 300) {
                BceServiceException ex;
                try {
                    JSONObject json = new JSONObject(body);
                    ex = new BceServiceException(json.optString("message", body));
                    ex.setErrorCode(json.optString("code"));
                } catch (Exception notJson) {
                    ex = new BceServiceException(body);
                }
                ex.setStatusCode(status);
                ex.setErrorType(status >= 500 ? BceServiceException.ErrorType.Service : BceServiceException.ErrorType.Client);
                throw ex;
            }
            T response = type.getDeclaredConstructor().newInstance();
            response.parse(status, conn.getHeaderField("ETag"), conn.getHeaderField("x-bce-content-crc32"), body);
            return response;
        } catch (IOException | ReflectiveOperationException ex) {
            throw new BceClientException("Unable to execute HTTP request: " + ex.getMessage(), ex);
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) out.write(buf, 0, n);
            return out.toString("UTF-8");
        }
    }
}
