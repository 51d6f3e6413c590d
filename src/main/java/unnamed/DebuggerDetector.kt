/*
 * Detects a JDWP debugger by checking whether the runtime's input arguments mention jdwp. The
 * first result is also cached for callers that want a fixed answer.
 */
package unnamed

import java.lang.management.ManagementFactory

/**
 * 调试器检测工具类
 *
 * 通过解析 [ManagementFactory.getRuntimeMXBean] 的输入参数检测调试器连接。
 * 当调试器通过 JDWP (Java Debug Wire Protocol) 附加时，输入参数中会包含 "jdwp" 关键字。
 */
internal object DebuggerDetector {

    /**
     * 首次访问时计算并缓存的检测结果
     */
    val debuggerAttachedAtFirstCheck: Boolean by lazy { isDebuggerAttached() }

    /**
     * 检测当前是否连接了调试器
     *
     * @return `true` 表示检测到调试器连接，`false` 表示未检测到（正常环境）
     */
    @JvmStatic
    fun isDebuggerAttached(): Boolean {
        return try {
            // Any Throwable, errors included, gives false, so the check never propagates a
            // failure.
            ManagementFactory.getRuntimeMXBean().inputArguments.toString().contains("jdwp")
        } catch (e: Throwable) {
            // 检测失败时返回 false
            false
        }
    }
}
