/*
 * SharedPreferences that stores nothing: every read returns a fixed empty value, edit hands out a
 * no-op editor, and listener registration is ignored.
 */
package unnamed

import android.content.SharedPreferences

class EmptySharedPreferences : SharedPreferences {
    /**
     * A new empty HashMap is built on every call, so a caller mutating it affects nothing else.
     */
    override fun getAll(): MutableMap<String, *> {
        return HashMap<String, Any>()
    }
    /**
     * The supplied default is ignored on every getter: strings and sets come back null, numbers
     * zero and booleans false, e.g. getInt("k", 5) returns 0.
     */
    override fun getString(key: String?, defValue: String?): String? {
        return null
    }
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        return null
    }
    override fun getInt(key: String?, defValue: Int): Int {
        return 0
    }
    override fun getLong(key: String?, defValue: Long): Long {
        return 0L
    }
    override fun getFloat(key: String?, defValue: Float): Float {
        return 0.toFloat()
    }
    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return false
    }
    override fun contains(key: String?): Boolean {
        return false
    }
    override fun edit(): SharedPreferences.Editor {
        return NoOpSharedPreferencesEditor()
    }
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
    }
    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
    }
}
