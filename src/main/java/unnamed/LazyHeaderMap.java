/*
 * Holds HTTP headers as names mapped to lists of HeaderValue and, on first request, turns them
 * into names mapped to one comma-joined string. The joined map is built once under double-checked
 * locking and cached. Equality, hashing and toString use only the raw lists, never the cache.
 * DefaultHeaders supplies a User-Agent entry built from the http.agent system property.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LazyHeaderMap implements HeadersSource {
    /**
     * volatile makes a map built by one thread fully visible to threads reading it outside the
     * lock.
     */
    public volatile Map cachedHeaders;
    public final Map headers;

    public LazyHeaderMap(Map map) {
        // unmodifiableMap wraps without copying, so later changes to the caller's map show in
        // headers but not in a cache already built.
        this.headers = Collections.unmodifiableMap(map);
    }

    public final HashMap buildHeaders() {
        HashMap hashMap = new HashMap();
        for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
            List list = (List) entry.getValue();
            StringBuilder sb = new StringBuilder();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                String value = ((HeaderValue) list.get(i)).getValue();
                // Null or empty values are skipped; a name whose values are all empty is left out
                // of the result.
                if (!TextUtils.isEmpty(value)) {
                    sb.append(value);
                    // Commas with no spaces, so ["gzip", "deflate"] becomes "gzip,deflate".
                    if (i != list.size() - 1) {
                        sb.append(',');
                    }
                }
            }
            String joined = sb.toString();
            if (!TextUtils.isEmpty(joined)) {
                hashMap.put(entry.getKey(), joined);
            }
        }
        return hashMap;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof LazyHeaderMap) {
            return this.headers.equals(((LazyHeaderMap) obj).headers);
        }
        return false;
    }

    @Override
    public final Map getHeaders() {
        if (this.cachedHeaders == null) {
            synchronized (this) {
                // Checked again under the lock so racing callers build the map only once.
                if (this.cachedHeaders == null) {
                    this.cachedHeaders = Collections.unmodifiableMap(buildHeaders());
                }
            }
        }
        return this.cachedHeaders;
    }

    @Override
    public final int hashCode() {
        return this.headers.hashCode();
    }

    @Override
    public final String toString() {
        return "LazyHeaders{headers=" + this.headers + '}';
    }

    public static final class StringHeader implements HeaderValue {
        public final String value;

        public StringHeader(String str) {
            this.value = str;
        }

        @Override
        public final boolean equals(Object obj) {
            if (obj instanceof StringHeader) {
                return this.value.equals(((StringHeader) obj).value);
            }
            return false;
        }

        @Override
        public final String getValue() {
            return this.value;
        }

        @Override
        public final int hashCode() {
            return this.value.hashCode();
        }

        @Override
        public final String toString() {
            return LogFormatter.appendTail(new StringBuilder("StringHeaderFactory{value='"), this.value, "'}");
        }
    }

    public static final class DefaultHeaders {
        public static final Map DEFAULT_HEADERS;

        static {
            String userAgent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(userAgent)) {
                int length = userAgent.length();
                StringBuilder sb = new StringBuilder(userAgent.length());
                for (int i = 0; i < length; i++) {
                    char charAt = userAgent.charAt(i);
                    // Keeps printable ASCII (32 to 126) and tab; any other character, such as a
                    // non-ASCII letter, becomes '?'.
                    if ((charAt > 31 || charAt == '\t') && charAt < 127) {
                        sb.append(charAt);
                    } else {
                        sb.append('?');
                    }
                }
                userAgent = sb.toString();
            }
            HashMap hashMap = new HashMap(2);
            // When the property is unset or empty the default map is empty rather than holding a
            // blank User-Agent.
            if (!TextUtils.isEmpty(userAgent)) {
                hashMap.put("User-Agent", Collections.singletonList(new StringHeader(userAgent)));
            }
            DEFAULT_HEADERS = Collections.unmodifiableMap(hashMap);
        }
    }
}
