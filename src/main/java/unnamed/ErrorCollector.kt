/*
 * A (value, error) callback that appends each non-null error to a shared list, so the caller can
 * merge every failure of a multi-step release into one report. The list is locked while it is
 * written, because futures may complete on other threads. kind is the decompiled dispatcher kind
 * of the call site and does not change the behaviour.
 */
package unnamed

class ErrorCollector(
    val exceptions: MutableList<Throwable>,
    val kind: Int,
) : (Any?, Throwable?) -> Unit {
    override fun invoke(value: Any?, error: Throwable?) {
        if (error != null) {
            synchronized(exceptions) { exceptions.add(error) }
        }
    }
}
