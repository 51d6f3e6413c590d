/*
 * Holds a single SharedPreferences reference in a public, mutable field.
 */
package unnamed;

import android.content.SharedPreferences;

public class PrefsHolder {
    public SharedPreferences prefs;
}
