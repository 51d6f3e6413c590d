/*
 * Parses a decimal long and returns 0 on null, malformed or out-of-range input, logging the error
 * under "SafeTypeParser". "12a" and "0" both yield 0.
 */
package unnamed;

public class SafeLongParser  {
    public static long parseLongSafe(String longValue) {
        long ret = 0;
        try {
            ret = Long.parseLong(longValue);
        } catch (Throwable th) {
            HydraLogger.error("SafeTypeParser", "parseLong: error:", th);
        }
        return ret;
    }
}
