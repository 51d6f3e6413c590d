/*
 * Named systrace sections around the overlay chain's work; each start is closed by an end on the
 * same thread.
 */
package unnamed

object Trace {
    @JvmStatic
    fun sectionStart(name: String) {
        android.os.Trace.beginSection(name)
    }

    @JvmStatic
    fun sectionEnd(name: String) {
        android.os.Trace.endSection()
    }
}
