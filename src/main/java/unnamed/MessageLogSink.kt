/*
 * A pluggable log output that receives each message as a finished string.
 */
package unnamed

/** 可插拔日志输出 */
interface MessageLogSink {
    /** 处理一条日志 */
    fun log(message: String)

    companion object
}
