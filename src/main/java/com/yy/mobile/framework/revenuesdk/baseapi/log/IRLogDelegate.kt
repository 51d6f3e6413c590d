package com.yy.mobile.framework.revenuesdk.baseapi.log

/**
 * 支付 sdk 的日志出口，由宿主实现
 */
interface IRLogDelegate {
    fun verbose(tag: Any?, message: String)
    fun debug(tag: Any?, message: String)
    fun info(tag: Any?, message: String)
    fun warn(tag: Any?, message: String)
    fun debug(tag: Any?, message: String, throwable: Throwable)
    fun error(tag: Any?, message: String, throwable: Throwable)
    fun verbose(tag: Any?, message: String, vararg args: Any?)
    fun debug(tag: Any?, message: String, vararg args: Any?)
    fun info(tag: Any?, message: String, vararg args: Any?)
    fun warn(tag: Any?, message: String, vararg args: Any?)
    fun error(tag: Any?, message: String, vararg args: Any?)
}
