/*
 * Base of the update SDK's preference stores: one SharedPreferences file, written with apply.
 */
package unnamed;

import android.content.SharedPreferences;

public class SharedPrefs {
    public final SharedPreferences preferences;

    public SharedPrefs(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public final void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public final void put(String key, String value) {
        putString(key, value);
    }
}
