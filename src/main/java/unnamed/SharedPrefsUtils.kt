/*
 * Hands out SharedPreferences for the beauty module: the default beauty mode maps to one private
 * file and every other mode to a second shared file. A null context returns an
 * EmptySharedPreferences instance. getBooleanSafe wraps boolean reads so that exceptions are
 * logged, not thrown.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import tv.athena.live.beauty.core.api.bean.BeautyMode

object SharedPrefsUtils {
    private const val sShowLiveFileName = "entShowLive"
    private const val sBeautyFileName = "CommonPref"

    /**
     * 安全获取Bool值
     * @param sharedPrefs  SharedPreferences
     * @param key          key
     * @param defaultValue 默认值
     * @return result
     */
    fun getBooleanSafe(sharedPrefs: SharedPreferences, key: String?, defaultValue: Boolean): Boolean {
        // If an exception occurs the result is defaultValue.
        var result = defaultValue
        try {
            result = sharedPrefs.getBoolean(key, defaultValue)
        } catch (e: Exception) {
            BeautyLog.logError("sharedPreferences", "getBooleanSafe: error: " + e)
        }
        return result
    }


    /** The beauty preferences of the default mode, as getDefaultPreferences. */
    fun getPreferences(): SharedPreferences = getDefaultPreferences()

    fun getDefaultPreferences(): SharedPreferences {
        return getPreferences(ResourceUtils.getAppContext(), BeautyModes.DEFAULT)
    }

    /**
     * 根据美颜模式获取对应的 SharedPreferences
     *
     * @param context
     */
    fun getPreferences(
        context: Context?,
        model: BeautyMode
    ): SharedPreferences {
        // Callers get an empty preferences object instead of null, so they need no null check of
        // their own.
        if (context == null) {
            BeautyLog.logDebug("SPUtils", "sharedPreferences context==null")
            return EmptySharedPreferences()
        }
        return if (model == BeautyMode.Default) {
            context.getSharedPreferences(sShowLiveFileName, Context.MODE_PRIVATE)
        } else {
            context.getSharedPreferences(sBeautyFileName, Context.MODE_PRIVATE)
        }
    }
}
