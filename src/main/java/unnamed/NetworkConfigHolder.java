/*
 * Creates one shared OkHttpClient at class load. It has a 60 s connect timeout, 120 s read timeout
 * and 60 s write timeout, follows redirects, and resolves names through the shared HttpDnsLookup.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class NetworkConfigHolder {

    public static final OkHttpClient client;

    static {
        OkHttpClient built = null;
        try {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
            b.readTimeout(2 * 60 * 1000, TimeUnit.MILLISECONDS);
            b.writeTimeout(60 * 1000, TimeUnit.MILLISECONDS);
            b.followRedirects(true);
            b.followSslRedirects(true);
            // Creates the HttpDnsLookup singleton only when none exists, and reuses it otherwise.
            if (HttpDnsLookup.instance == null) {
                HttpDnsLookup.instance = new HttpDnsLookup();
            }
            b.dns(HttpDnsLookup.instance);
            built = b.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        client = built;
    }
}
