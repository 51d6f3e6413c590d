/*
 * Lazily created singleton over the private preferences file UpdateSdkUpdatePref, opened from the
 * application context. getCacheDir returns an empty string when no CACHE_DIR is stored.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePreferences extends SharedPrefs {

    public static volatile UpdatePreferences instance;

    public static UpdatePreferences getInstance() {
        // Double-checked locking on the volatile field creates the instance once, even when
        // several threads call at the same time.
        if (instance == null) {
            synchronized (UpdatePreferences.class) {
                if (instance == null) {
                    SharedPreferences preference =
                            AppGlobals.getAppContext().getSharedPreferences("UpdateSdkUpdatePref", Context.MODE_PRIVATE);
                    instance = new UpdatePreferences(preference);
                }
            }
        }
        return instance;
    }

    public UpdatePreferences(SharedPreferences preference) {
        super(preference);
    }

    public final String getCacheDir() {
        return this.preferences.getString("CACHE_DIR", "");
    }

    /** Whether the update being downloaded is a forced one, as startDownload stored it. */
    public final boolean isForce() {
        return Boolean.parseBoolean(this.preferences.getString("UPDATE_TYPE", "false"));
    }

    /** Whether a started download left its target behind (TARGET_VER), so it can go on from there. */
    public final boolean canContinueDownload() {
        return !this.preferences.getString("TARGET_VER", "").isEmpty();
    }
}
