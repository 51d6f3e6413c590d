/*
 * Handles a version-check reply by status. Status 0 reports result 301, parses the body, and
 * offers the update if an entity was parsed; otherwise it reports error 3 with the parse message
 * and notifies failure. Status 404 only notifies failure. Any other status reports error 2 and notifies
 * failure.
 */
package unnamed

class VersionCheckCallback(private val updater: UpdateManager, val listener: UpdateHelper) {
    fun onCheckResult(status: Int, body: String) {
        when (status) {
            0 -> {
                ResultReporter.sendReport(ResultReporter.buildReportUrl(301, -1, ""))
                val result = listener.parseJson(body)
                val entity = result.first
                if (entity != null) {
                    updater.checkUpdate(entity, listener)
                } else {
                    ResultReporter.reportRedirectError(3, result.second)
                    listener.handleFailure(status)
                }
            }

            404 -> {
                listener.handleFailure(404)
            }

            else -> {
                ResultReporter.reportRedirectError(2, "checkVersion return code is $status")
                listener.handleFailure(status)
            }
        }
    }
}
