/*
 * SharedPreferences that stores nothing: every read returns the given default, edit hands out a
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
     * The getters return the given default, since nothing is stored.
     */
    override fun getString(key: String?, defValue: String?): String? {
        return defValue
    }
    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? {
        return defValues
    }
    override fun getInt(key: String?, defValue: Int): Int {
        return defValue
    }
    override fun getLong(key: String?, defValue: Long): Long {
        return defValue
    }
    override fun getFloat(key: String?, defValue: Float): Float {
        return defValue
    }
    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return defValue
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
