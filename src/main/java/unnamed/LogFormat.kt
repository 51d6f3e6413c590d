/*
 * Formats task-runner log output: logEvent writes one fine-level entry through TaskRunner2.logger,
 * and formatDuration turns a nanosecond count into a rounded, right-aligned six-character string.
 */
package unnamed

object LogFormat{

    internal fun logEvent(
        task: NamedTask,
        tag: TaskLabel,
        event: String,
    ) {
        // The event text is left-aligned and padded to 22 characters, so task names line up in one
        // column.
        TaskRunner2.logger.fine("${tag.label} ${"%-22s".format(event)}: ${task.name}")
    }

    fun formatDuration(l: Long): String {
        // Rounds half away from zero by adding or subtracting half a unit before the truncating
        // division. The 999500-style thresholds switch units once rounding would reach 1000, so
        // 1499999 ns gives (1499999 + 500000) / 1000000 = 1 ms.
        val s = if (l <= -999500000) {
                ((l - 500000000) / 1000000000).toString() + " s "
            } else if (l <= -999500) {
                ((l - 500000) / 1000000).toString() + " ms"
            } else if (l <= 0) {
                ((l - 500) / 1000).toString() + " µs"
            } else if (l < 999500) {
                ((l + 500) / 1000).toString() + " µs"
            } else if (l < 999500000) {
                ((l + 500000) / 1000000).toString() + " ms"
            } else {
                ((l + 500000000) / 1000000000).toString() + " s "
            }
        return String.format("%6s", s)
    }
}
