/*
 * Log lines of the effect config repository: a list, a state flow's value, or a value appended to
 * a message built by the caller.
 */
package unnamed

import kotlinx.coroutines.flow.StateFlow

object ListLogger {
    fun logList(first: String, tag: String, list: List<*>?) = BeautyLog.logInfo(tag, first + list)
}

object StateFlowLogger {
    fun logValue(flow: StateFlow<*>, builder: StringBuilder, tag: String) = BeautyLog.logInfo(tag, builder.append(flow.value).toString())
}

object StringBuilderLogger {
    fun logAppend(builder: StringBuilder, value: Any?, tag: String) = BeautyLog.logInfo(tag, builder.append(value).toString())
}
