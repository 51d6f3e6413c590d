/*
 * Receives report lines (level, time, thread id, text), as the engine log callback does.
 */
package unnamed

interface StatReportListener {
    fun onReport(level: Int, time: String?, tid: Long, log: String?)
}
