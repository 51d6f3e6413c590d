/*
 * Captures the current call stack and returns the frame found for a marker class's simple name.
 */
package unnamed

object StackTraceHelper {

    fun getEmptyMarkerElement(): StackTraceElement {
        // The Exception records the stack at this call, so the result depends on where the caller
        // sits.
        val exception = Exception()
        return StackTraceUtils.findElement(EmptyMarker::class.java.simpleName, exception)
    }

    fun getTraceMarkerElement(): StackTraceElement {
        val exception = Exception()
        return StackTraceUtils.findElement(TraceMarker::class.java.simpleName, exception)
    }
}
