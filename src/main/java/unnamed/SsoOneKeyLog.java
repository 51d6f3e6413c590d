/*
 * Writes debug messages under tag SsoOneKey, only while the static enabled flag is set.
 */
package unnamed;

import android.util.Log;

public final class SsoOneKeyLog {
    public static boolean enabled = false;

    public SsoOneKeyLog() {
    }

    public static void log(String msg) {
        if(enabled) {
            Log.d("SsoOneKey", msg);
        }
    }
}
