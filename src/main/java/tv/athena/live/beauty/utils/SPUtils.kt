/*
 * Picks the SharedPreferences file for the current beauty mode and adds a boolean read that does
 * not throw. With no context it returns FakeSharedPreferences, so callers always get a usable, if
 * empty, store.
 */
package tv.athena.live.beauty.utils

import android.content.Context
import android.content.SharedPreferences
import tv.athena.live.beauty.core.api.bean.BeautyMode

/**
 * Recomputed on every read, so it follows later changes to beautyMode and to the injected context.
 */
val defaultDefaultSharedPreferences get() = getSharedPreferencesForMode(SafeContextWrapper.getContext(), beautyMode)

internal fun getSharedPreferencesForMode(context: Context?, modeB: BeautyMode?): SharedPreferences {
    return if (context == null) {
        LogWrapper.debug("SPUtils", "sharedPreferences context==null")
        FakeSharedPreferences()
    } else {
        // BDGASSIST uses "entShowLive", and every other mode, including null, uses "CommonPref".
        val sharedPreferences = if (modeB == BeautyMode.BDGASSIST) {
            context.getSharedPreferences("entShowLive", Context.MODE_PRIVATE)
        } else {
            context.getSharedPreferences("CommonPref", Context.MODE_PRIVATE)
        }
        sharedPreferences
    }
}

/**
 * On any exception, for example a key holding a non-boolean value, this returns defValue.
 */
internal fun SharedPreferences.getBooleanSafe(key: String, defValue: Boolean): Boolean {
    return try {
        getBoolean(key, defValue)
    } catch (e: Exception) {
        LogWrapper.error("sharedPreferences", "getBooleanSafe: error: ${e.toString()}")
        defValue
    }
}
