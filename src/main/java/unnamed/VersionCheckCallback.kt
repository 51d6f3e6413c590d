/*
 * Handles a version-check reply by status. Status 0 reports result 301, parses the body, and
 * starts an update check if an entity was parsed; otherwise it reports error 3 with the parse
 * message. Status 404 only notifies failure. Any other status reports error 2 and notifies
 * failure.
 */
package unnamed

class VersionCheckCallback(private val updater: UpdateManager, private val listener: UpdateHandler) : UpdateCallback {
    override fun onCheckResult(status: Int, body: String) {
        when (status) {
            0 -> {
                ResultReporter.reportRedirectError2(ResultReporter.buildReportUrl(301, -1, ""))
                val result = listener.parse(body)
                val entity = result.first
                if (entity != null) {
                    updater.handler.checkUpdate(entity, UpdateCheckErrorListener(listener))
                } else {
                    ResultReporter.reportRedirectError(3, result.second)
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
