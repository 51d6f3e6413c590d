package tv.athena.live.beauty.utils

import android.content.SharedPreferences
import unnamed.SharedPrefsUtils

/**
 * The beauty module's default SharedPreferences.
 */
fun getDefaultSharedPreferences(): SharedPreferences = SharedPrefsUtils.getDefaultPreferences()
