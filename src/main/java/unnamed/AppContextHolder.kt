/*
 * Process-wide holder for the app instance, also exposed as a plain Application; app must be set
 * before any of its views is read.
 */
package unnamed

import android.app.Application
import android.content.Context
import com.yy.yycampro.main.YYCamProApp

/**
 * 应用级上下文持有者。
 */
object AppContextHolder {
    /**
     * 应用上下文
     */
    lateinit var app: YYCamProApp

    @JvmField var appTag = ""
    val application: Application
        get() = app
    @get:JvmName("appContext")
    val appContext: Context
        get() = app

    @JvmStatic fun getAppContext(): Context = app
    @JvmStatic fun getContext(): Context = app
    @JvmStatic fun get(): Context = app
    @JvmStatic fun getAppTag() = appTag
}
