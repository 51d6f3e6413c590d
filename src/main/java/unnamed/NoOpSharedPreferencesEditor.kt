/*
 * Implements a SharedPreferences editor that discards every change. Each put, remove and clear
 * returns the same editor for chaining without storing anything. commit reports false and apply
 * does nothing.
 */
package unnamed

import android.content.SharedPreferences

class NoOpSharedPreferencesEditor : SharedPreferences.Editor {
    override fun putString(key: String?, value: String?): SharedPreferences.Editor = this

    override fun putStringSet(key: String?, values: MutableSet<String>?): SharedPreferences.Editor = this

    override fun putInt(key: String?, value: Int): SharedPreferences.Editor = this

    override fun putLong(key: String?, value: Long): SharedPreferences.Editor = this

    override fun putFloat(key: String?, value: Float): SharedPreferences.Editor = this

    override fun putBoolean(key: String?, value: Boolean): SharedPreferences.Editor = this

    override fun remove(key: String?): SharedPreferences.Editor = this

    override fun clear(): SharedPreferences.Editor = this

    /**
     * Returning false tells commit callers that nothing was written.
     */
    override fun commit(): Boolean = false

    override fun apply() = Unit
}
