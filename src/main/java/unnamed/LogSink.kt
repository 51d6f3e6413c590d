/*
 * Receives errors together with a throwable. DEFAULT is a shared SwitchDispatcher instance.
 */
package unnamed

interface LogSink {

    fun logError(tag: String?, msg: String, t: Throwable)

    companion object {
        val DEFAULT = SwitchDispatcher(25)
    }
}
