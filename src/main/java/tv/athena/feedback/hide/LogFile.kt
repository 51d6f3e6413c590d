/*
 * compareTo always returns 0, so every LogFile orders as equal.
 */
package tv.athena.feedback.hide

class LogFile : Comparable<LogFile> {
    override fun compareTo(logFile: LogFile): Int {
        return 0;
    }
}
