/*
 * Receives the beauty component's log output at debug, warning, info and error levels; overloads
 * add vararg arguments or a Throwable.
 */
package tv.athena.live.beauty.core.api

/**
 * 业务方自定义日志接口，美颜组件的日志输出会回调到此
 */
interface ILogDelegate {
    fun d(tag: String, msg: String)
    fun d(tag: String, msg: String, vararg args: Any?)
    fun w(tag: String, msg: String, vararg args: Any?)
    fun i(tag: String, msg: String)
    fun i(tag: String, msg: String, vararg args: Any?)
    fun e(tag: String, msg: String)
    fun e(tag: String, msg: String, t: Throwable)
}
