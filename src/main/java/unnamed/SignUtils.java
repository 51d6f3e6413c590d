/*
 * Computes an MD5 signature of appid, timestamp and key and stores it with the timestamp in
 * UpdatePreferences. It also gives out a date format for the fixed pattern and posts work to the
 * main thread through one shared Handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class SignUtils {
    /**
     * Keyed by pattern and touched only on the main thread by getDateFormat, so it needs no
     * locking.
     */
    public static final HashMap formatCache = new HashMap<>();
    public static volatile Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * For example, id "a", timestamp "1" and key "k" hash the string "appid=a&timestamp=1&k=k". If
     * getting or running the digest fails, the error is logged and null is both stored and
     * returned.
     */
    public static String signRequest(String id, String timestamp, String key) {
        String token = "appid=" + id + "&timestamp=" + timestamp + "&k=" + key;
        String md5Value = null;
        // getBytes uses the platform default charset, so non-ASCII input hashes by that encoding.
        byte[] input = token.getBytes();
        if (input != null) {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("MD5");
            } catch (Throwable th) {
                Logger.e("MD5Utils", "get message digest failed! ", th);
            }
            if (digest != null) {
                try {
                    digest.update(input);
                    md5Value = HexUtils.bytesToHex(digest.digest());
                } catch (Throwable th2) {
                    Logger.e("MD5Utils", String.valueOf(th2), th2);
                }
            }
        }
        // Written even when md5Value is null, which overwrites any earlier signature.
        UpdatePreferences.getInstance().put("n", md5Value);
        UpdatePreferences.getInstance().put("TIME_STAMP", timestamp);
        return md5Value;
    }

    // Formats are cached only for the main thread, since SimpleDateFormat is not thread-safe.
    public static SimpleDateFormat getDateFormat() {
        // A thread without a Looper gets null here, which is treated as off the main thread.
        boolean main = Looper.myLooper() == Looper.getMainLooper();
        if (main) {
            HashMap map = formatCache;
            String pattern = "yyyyMMddHHmmss";
            SimpleDateFormat format = (SimpleDateFormat) map.get(pattern);
            if (format == null) {
                format = new SimpleDateFormat(pattern);
                map.put(pattern, format);
            }
            return format;
        }
        // Off the main thread each call gets its own instance, so no instance is shared across
        // threads.
        return new SimpleDateFormat("yyyyMMddHHmmss");
    }

    public static void postToMain(Runnable run) {
        // Can be called from any thread; run executes later on the main looper, never inline.
        SignUtils.mainHandler.post(run);
    }

}
