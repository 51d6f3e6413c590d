/*
 * The app's HTTP-DNS entry for OkHttp lookups: resolves a host through the GSLB HTTP-DNS service
 * (asynchronous query, cached answer) and returns its addresses as strings. An empty list tells
 * the caller to fall back to the system resolver.
 */
package unnamed;

import com.yy.gslbsdk.DnsResultInfo;
import com.yy.gslbsdk.HttpDnsService;

import java.util.ArrayList;
import java.util.Collections;

public final class HttpDnsClient {
    private static final HttpDnsClient INSTANCE = new HttpDnsClient();

    public static HttpDnsClient getInstance() {
        return INSTANCE;
    }

    public ArrayList<String> resolve(String hostname) {
        ArrayList<String> ips = new ArrayList<>();
        DnsResultInfo info = HttpDnsService.getService().getIpsByHostAsync(hostname);
        if (info != null && info.mIps != null) {
            Collections.addAll(ips, info.mIps);
        }
        return ips;
    }
}
