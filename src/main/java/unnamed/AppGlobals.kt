/*
 * Keeps process-wide mutable settings in a single object. Every field is a plain var with a
 * default, and nothing synchronizes access to it. A Context is held statically, which is why the
 * static-field lint check is suppressed.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context

/**
 * 应用全局变量
 */
@SuppressLint("StaticFieldLeak")
object AppGlobals {
    // app version name
    var versionName: String = ""

    // app channel
    var channel: String = ""

    // device id
    var deviceId: String = ""

    // env
    var environment: String = "official"

    // feature switch
    var featureEnabled: Boolean = true

    // uid
    var userId: String = ""

    var token: String = ""

    // region
    var region: String = ""

    // debug mode
    var debugMode: Boolean = false

    // init flag
    var initialized: Boolean = false

    /**
     * This stays null until assigned. Callers that need a non-null Context go through
     * getAppContext.
     */
    @get:JvmName("appContextOrNull")
    var appContext: Context? = null

    /**
     * 在取这个值之前要保证已经初始化过了; until then the application context stands in.
     */
    @JvmStatic
    fun getAppContext(): Context {
        return appContext ?: AppContextHolder.appContext
    }

    var selectedCameraId = -1
}
