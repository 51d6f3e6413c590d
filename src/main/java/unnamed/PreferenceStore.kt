/*
 * Reads and writes one SharedPreferences file; writes are applied in the background. The app's
 * common store is CommonPrefs, also reachable as PreferenceStore.getPreferences().
 */
package unnamed

import android.content.SharedPreferences

/**
 * Every write goes through edit() and apply(): it returns at once and reaches disk in the
 * background, while reads made right after it on the same preferences already see the new value.
 */
open class PreferenceStore(val prefs: SharedPreferences) {
    /**
     * A null value removes the key, so a later getString returns its default.
     */
    fun saveString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    fun getString(key: String, defaultValue: String? = null): String? = prefs.getString(key, defaultValue)

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)

    /**
     * Same as getBoolean, except that the caller must give the default.
     */
    fun getValue(key: String, defaultValue: Boolean): Boolean = getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getInt(key: String, defaultValue: Int = 0): Int = prefs.getInt(key, defaultValue)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getLong(key: String, defaultValue: Long = 0L): Long = prefs.getLong(key, defaultValue)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun remove(key: String) = prefs.edit().remove(key).apply()

    companion object {
        // Nullable, because CommonPrefs.instance may not exist yet, so callers must handle null.
        @JvmStatic
        fun getPreferences(): PreferenceStore? = CommonPrefs.instance
    }
}
