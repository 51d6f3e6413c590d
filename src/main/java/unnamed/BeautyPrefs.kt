package unnamed

import android.content.SharedPreferences

/** The beauty module's shared preferences. */
object BeautyPrefs {
    fun get(): SharedPreferences = SharedPrefsUtils.getDefaultPreferences()
}
