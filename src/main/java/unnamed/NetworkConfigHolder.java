/*
 * Creates one shared HttpClient at class load. It has a 60 s connect timeout, 120 s read timeout
 * and 60 s write timeout, follows redirects, and resolves names through the shared HttpDnsLookup.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class NetworkConfigHolder {

    public static final HttpClient client;

    static {
        HttpClient built = null;
        try {
            HttpClient.Builder b = new HttpClient.Builder();
            b.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
            b.readTimeout = TimeUtils2.checkDuration(2 * 60 * 1000, TimeUnit.MILLISECONDS);
            b.writeTimeout = TimeUtils2.checkDuration(60 * 1000, TimeUnit.MILLISECONDS);
            b.followRedirects = true;
            b.followSslRedirects = true;
            // Creates the HttpDnsLookup singleton only when none exists, and reuses it otherwise.
            if (HttpDnsLookup.instance == null) {
                HttpDnsLookup.instance = new HttpDnsLookup();
            }
            b.dns(HttpDnsLookup.instance);
            built = new HttpClient(b);
        } catch (Exception e) {
            // Build failures are passed to SwitchDispatcher.throwRuntimeWrapping.
            SwitchDispatcher.throwRuntimeWrapping(e);
        }
        client = built;
    }
}
