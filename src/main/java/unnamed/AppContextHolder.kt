/*
 * Process-wide holder for the app instance, also exposed as a plain Application; appContext must
 * be set before either is read.
 */
package unnamed

import android.app.Application
import com.yy.yycampro.main.YYCamProApp

/**
 * 应用级上下文持有者。
 */
object AppContextHolder {
    /**
     * 应用上下文
     */
    lateinit var appContext: YYCamProApp

    var appTag = ""
    val application: Application
        get() = appContext
}
