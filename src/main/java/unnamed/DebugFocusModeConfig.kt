/*
 * Reads an on/off debug switch for DebugFocusModeLayout from the default shared preferences; it is
 * off unless set.
 */
package unnamed

/**
 * 用于控制 DebugFocusModeLayout 的 Debug 配置.
 *
 */
object DebugFocusModeConfig {

    @JvmStatic
    fun isDebugFocusModeLayoutEnabled(): Boolean {
        val sharedPrefs =
            SharedPrefsUtils.getDefaultPreferences()
        return sharedPrefs.getBoolean("DebugFocusModeLayout_USE_DEBUG_KEY", false)
    }

}
