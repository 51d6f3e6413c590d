/*
 * Guards the installation of a custom video source into the Thunder engine with one lock.
 * runExclusive lets one control operation run at a time and turns concurrent callers away.
 * replaceSource installs a source and rolls back to the previous one on failure. The current and
 * pending entries record which binding owns the source.
 */
package unnamed

import com.pelmezo.livesdk.ThunderCustomVideoSource
import com.pelmezo.livesdk.ThunderEngine

/** 串行化 VideoSource 的 SDK 控制面调用，并持有当前源的强引用。 */
class ThunderVideoSourceController(private val engine: ThunderEngine) {
    val lock = Object()
    /** No custom source: the engine falls back to its own capture. */
    internal val defaultSource: ThunderCustomVideoSource? = null
    /**
     * Last source installed successfully, which starts as the default (none).
     */
    var source: ThunderCustomVideoSource? = defaultSource
    var sequence = 0L
    var current: Entry? = null
    var pending: Entry? = null
    var running = false
    var degraded = false

    /** 已有操作在进行时直接返回 fallback，否则独占执行 block。 */
    fun runExclusive(fallback: Int?, block: () -> Any?): Any? {
        synchronized(lock) {
            // There is no queueing: a concurrent call returns fallback at once without running
            // block.
            if (running) return fallback
            running = true
        }
        return try {
            block()
        } finally {
            synchronized(lock) { running = false }
        }
    }

    /** 无进行中的操作、未降级且无 pending 时，判断 binding 是否为当前绑定。 */
    fun isSettledCurrent(binding: ThunderVideoSourceBinding?): Boolean = synchronized(lock) {
        !running && !degraded && pending == null && binding != null && current?.binding == binding
    }

    fun isCurrent(binding: ThunderVideoSourceBinding?) = synchronized(lock) {
        binding != null && current?.binding == binding
    }

    /**
     * Any exception from the engine is mapped to -1.
     */
    fun setSource(source: ThunderCustomVideoSource?): Int = runCatching {
        engine.setCustomVideoSource(source)
    }.getOrDefault(-1)

    /** 安装失败时恢复上一个源；恢复也失败时标记为降级。 */
    fun replaceSource(replacement: ThunderCustomVideoSource?): Int {
        val previous = synchronized(lock) { source }
        val code = setSource(replacement)
        // For example, if the replacement fails with -1 and the rollback returns 0, degraded stays
        // false, source is unchanged and -1 is returned.
        val rollbackCode = if (code == 0) 0 else setSource(previous)
        synchronized(lock) {
            if (code == 0) source = replacement
            degraded = code != 0 && rollbackCode != 0
        }
        return code
    }

    data class Entry(val binding: ThunderVideoSourceBinding, val source: ThunderCustomVideoSource)

    companion object {
        fun stopSource(source: ThunderCustomVideoSource?) {
            // Errors from onStop are swallowed.
            runCatching { source?.onStop() }
        }
    }
}
