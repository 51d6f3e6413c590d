/*
 * Stands in for the GSLB HTTP-DNS service, whose servers can't be had here. It asks the HTTP-DNS
 * server that the setting gslb.httpdns.server names (a system property, "host:port"), as
 * GET http://<server>/dns?host=<name>, whose JSON answer {"host":..,"ips":[..],"ttl":seconds} it
 * keeps until the ttl runs out. Without that setting, or when the server gives no address, the
 * answer holds no address and callers go on with the system resolver.
 */
package com.yy.gslbsdk;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {
    private static final HttpDnsService service = new HttpDnsService();
    private static final int TIMEOUT_MS = 2000;

    private final ConcurrentHashMap<String, Entry> cache = new ConcurrentHashMap<>();

    private static final class Entry {
        final String[] ips;
        final long expiresAt;

        Entry(String[] ips, long expiresAt) {
            this.ips = ips;
            this.expiresAt = expiresAt;
        }
    }

    public static HttpDnsService getService() {
        return service;
    }

    public static HttpDnsService getService(Context context, String appId, Object logger, String isp) {
        return service;
    }

    /** The kept answer while it is fresh, otherwise a new query. */
    public DnsResultInfo getIpsByHostAsync(String host) {
        return getIpsByHost(host, false);
    }

    /** refresh: ask the server even when a fresh answer is kept. */
    public DnsResultInfo getIpsByHost(String host, boolean refresh) {
        DnsResultInfo info = new DnsResultInfo();
        if (host == null || host.isEmpty()) return info;
        Entry entry = cache.get(host);
        if (refresh || entry == null || entry.expiresAt <= System.currentTimeMillis()) {
            entry = query(host);
            if (entry != null) cache.put(host, entry);
        }
        if (entry != null) info.mIps = entry.ips.clone();
        return info;
    }

    private static Entry query(String host) {
        String server = System.getProperty("gslb.httpdns.server");
        if (server == null || server.isEmpty()) return null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://" + server + "/dns?host=" + URLEncoder.encode(host, "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != 200) return null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            }
            JSONObject answer = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            if (!host.equals(answer.optString("host"))) return null;
            JSONArray ips = answer.optJSONArray("ips");
            if (ips == null || ips.length() == 0) return null;
            String[] list = new String[ips.length()];
            for (int i = 0; i < list.length; i++) list[i] = ips.getString(i);
            return new Entry(list, System.currentTimeMillis() + answer.optLong("ttl", 60) * 1000L);
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
