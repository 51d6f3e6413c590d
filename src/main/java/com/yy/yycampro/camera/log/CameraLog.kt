/*
 * Camera module logging over KLog. Every line goes under the tag of its category and starts with
 * the component name in brackets; lazy variants build the message only when they log it.
 */
package com.yy.yycampro.camera.log

import tv.athena.klog.api.KLog

object CameraLog {

    /** Log categories of the camera module; each one logs under its own tag. */
    enum class Category(val tag: String) {
        API("CameraApi"),
        CAPTURE("CameraCapture"),
        FRAME("CameraFrame"),
        OPENGL("CameraGl"),
        YUV("CameraYuv"),
        MODULE("CameraModule")
    }

    /** A category and component pair that log calls are made for. */
    open class Scope(val category: Category, val component: String) {
        val tag: String get() = component
    }

    /** A scope that logs by itself. */
    class Logger(category: Category, component: String) : Scope(category, component) {
        fun debug(message: String) = debug(category, component, message)
        fun info(message: String) = info(category, component, message)
        fun warn(message: String) = warn(category, component, message)
        fun error(message: String, throwable: Throwable? = null) = error(category, component, throwable, message)
    }

    @JvmStatic
    fun create(category: Category, component: String): Logger = Logger(category, component)

    @JvmStatic
    fun logger(category: Category, component: String): Logger = Logger(category, component)

    @JvmStatic
    fun format(component: String, message: String): String = "[$component] $message"

    @JvmStatic
    fun formatMessage(prefix: String, message: String): String = format(prefix, message)

    @JvmStatic
    fun d(component: String, message: String): String = format(component, message)

    @JvmStatic
    fun debug(category: Category, component: String, message: String) = KLog.d(category.tag, format(component, message))

    @JvmStatic
    fun info(category: Category, component: String, message: String) = KLog.i(category.tag, format(component, message))

    @JvmStatic
    fun warn(category: Category, component: String, message: String) = KLog.w(category.tag, format(component, message))

    @JvmStatic
    fun error(category: Category, component: String, throwable: Throwable?, message: String) =
        KLog.e(category.tag, format(component, message), throwable)

    inline fun debug(category: Category, component: String, message: () -> String) = debug(category, component, message())

    inline fun info(category: Category, component: String, message: () -> String) = info(category, component, message())

    inline fun log(category: Category, component: String, message: () -> String) = info(category, component, message())

    inline fun logLazy(category: Category, component: String, message: () -> String) = info(category, component, message())

    inline fun warn(category: Category, component: String, message: () -> String) = warn(category, component, message())

    /** Event lines (frame observers, preview output) that are kept at info level. */
    inline fun e(category: Category, component: String, message: () -> String) = info(category, component, message())

    inline fun error(category: Category, component: String, throwable: Throwable?, message: () -> String) =
        error(category, component, throwable, message())
}
