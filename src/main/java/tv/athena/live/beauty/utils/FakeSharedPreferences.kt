/*
 * A do-nothing SharedPreferences used when no Context is available: writes are discarded, nothing
 * is stored, and reads behave as on an empty store. Callers can keep the usual edit, put, apply
 * and get-with-default pattern without null checks.
 */
package tv.athena.live.beauty.utils

import android.content.SharedPreferences

class FakeSharedPreferences: SharedPreferences {
    /**
     * Listeners are never kept, so they are never called.
     */
    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) {
    }

    override fun edit(): SharedPreferences.Editor {
        // Each call builds a new editor, and every put, remove and clear returns that same editor,
        // so chains work but change nothing.
        return object :SharedPreferences.Editor{
            override fun putString(key: String?, value: String?): SharedPreferences.Editor {
                return this
            }

            override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor {
                return this
            }

            override fun putInt(key: String?, value: Int): SharedPreferences.Editor {
                return this
            }

            override fun putLong(key: String?, value: Long): SharedPreferences.Editor {
                return this
            }

            override fun putFloat(key: String?, value: Float): SharedPreferences.Editor {
                return this
            }

            override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor {
                return this
            }

            override fun remove(key: String?): SharedPreferences.Editor {
                return this
            }

            override fun clear(): SharedPreferences.Editor {
                return this
            }

            /**
             * Reports failure, since nothing was written.
             */
            override fun commit(): Boolean {
                return false
            }

            override fun apply() {
            }
        }
    }

    /**
     * Always false, which matches the getters returning their defaults.
     */
    override fun contains(key: String?): Boolean {
        return false
    }

    override fun getAll(): MutableMap<String, *> {
        // Each call returns a fresh empty map, so a caller that changes it affects nothing here.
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

    override fun getLong(key: String?,defValue:Long): Long {
        return defValue
    }

    override fun getFloat(key: String?, defValue: Float): Float {
        return defValue
    }

    override fun getBoolean(key: String?, defValue: Boolean): Boolean {
        return defValue
    }
}
