/*
 * Stands in for the GSLB HTTP-DNS service, whose servers can't be had here: it resolves nothing,
 * so every answer holds no address and callers go on with the system resolver.
 */
package com.yy.gslbsdk;

import android.content.Context;

public class HttpDnsService {
    private static final HttpDnsService service = new HttpDnsService();

    public static HttpDnsService getService() {
        return service;
    }

    public static HttpDnsService getService(Context context, String appId, Object logger, String isp) {
        return service;
    }

    public DnsResultInfo getIpsByHostAsync(String host) {
        return new DnsResultInfo();
    }

    public DnsResultInfo getIpsByHost(String host, boolean refresh) {
        return new DnsResultInfo();
    }
}
