/*
 * Resolves a host name by asking HttpDnsClient first and falling back to py0.a_4 when it gives no
 * result. Each returned IP string becomes an InetAddress. An IllegalArgumentException is rewrapped
 * as UnknownHostException, and every throwable is rethrown unchecked, so lookup declares no
 * checked exceptions.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class HttpDnsLookup implements Dns {
    public static HttpDnsLookup instance;

    /** The shared lookup, made on first use (NetworkConfigHolder makes it the same way). */
    public static synchronized HttpDnsLookup getInstance() {
        if (instance == null) {
            instance = new HttpDnsLookup();
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) {
        try {
            System.currentTimeMillis();
            try {
                ArrayList ips = HttpDnsClient.getInstance().resolve(hostname);
                // A null or empty list hands the whole lookup to the fallback resolver, so one
                // empty answer does not fail the lookup.
                if (ips == null || ips.size() <= 0) {
                    return Dns.SYSTEM.lookup(hostname);
                }
                List<InetAddress> addrs = new ArrayList<>();
                for (int i = 0; i < ips.size(); i++) {
                    addrs.add(InetAddress.getByName((String) ips.get(i)));
                }
                return addrs;
            } catch (IllegalArgumentException ex) {
                UnknownHostException unknownHostException = new UnknownHostException(ex.getMessage());
                throw unknownHostException;
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
