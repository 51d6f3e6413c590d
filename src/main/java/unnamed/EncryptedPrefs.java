/*
 * Single process-wide store over the private "prv_config" SharedPreferences, which writes values
 * as Base64 of CryptoUtil.encrypt output. Every write also records a timestamp under the key plus
 * "la_in", and isExpired measures the age of the value from that timestamp. Because getInstance
 * builds the one instance together with its single editor, all writes share that editor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

public class EncryptedPrefs {
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public static EncryptedPrefs instance;

    static {
        CryptoUtil.getKey(16);
    }

    public static synchronized EncryptedPrefs getInstance(Context context) {
        // A null context returns whatever instance exists, which is null if none has yet been
        // created with a real context.
        if (context == null)
            return instance;
        if (instance == null) {
            EncryptedPrefs created = new EncryptedPrefs();
            created.prefs = context.getSharedPreferences("prv_config", Context.MODE_PRIVATE);
            created.editor = created.prefs.edit();
            instance = created;
        }
        return instance;
    }

    public final void putEncryptedString(String key, String value) {
        SharedPreferences.Editor editor = this.editor;
        // A null value writes nothing, not even a timestamp; an empty string is stored as ""
        // without encryption.
        if (value != null) {
            try {
                if (TextUtils.isEmpty(value)) {
                    editor.putString(key, "");
                } else {
                    // A failed encryption stores an empty value.
                    String encoded = "";
                    try {
                        if (!TextUtils.isEmpty(value)) {
                            encoded = Base64.encodeToString(CryptoUtil.encrypt(CryptoUtil.getKey(16), value.getBytes("UTF-8")), Base64.DEFAULT);
                        }
                    } catch (Throwable th) {
                        int i = Constants.mode;
                    }
                    editor.putString(key, encoded);
                }
                // Every write, including one that stored "" after an encryption failure, refreshes
                // the timestamp, so such a value counts as fresh. commit writes synchronously on
                // the calling thread.
                editor.putLong(key.concat("la_in"), System.currentTimeMillis());
                editor.commit();
            } catch (Throwable th) {
                int i = Constants.mode;
            }
        }
    }

    public final boolean isExpired(String key) {
        key = key.concat("la_in");
        long l2 = prefs.getLong(key, 0);
        // 86,400,000 ms is 24 hours: a value written at time T is expired from T + 86,400,000 on.
        // A key that was never written reads a timestamp of 0, so it always reports expired.
        return System.currentTimeMillis() - l2 >= 86400000;
    }
}
