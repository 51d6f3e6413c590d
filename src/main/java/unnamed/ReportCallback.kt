/*
 * Handles the HTTP result of a report. A network exception or a non-success response reschedules
 * the retry task on ResultReporter's handler one second later. A successful response is only
 * logged.
 */
package unnamed

import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ReportCallback(private val retryCount: Int, private val retryTask: Runnable) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        Logger.i(
            "ResultReport",
            "exception e = ${e.message}, retry = $retryCount"
        )
        ResultReporter.mainHandler.postDelayed(retryTask, 1000L)
    }

    override fun onResponse(call: Call, response: Response) {
        val isSuccess = response.isSuccessful
        Logger.i(
            "ResultReport",
            "response = $response, retry = $retryCount, isSuccess = $isSuccess"
        )
        // A response outside the 2xx range is handled the same way as an exception.
        if (!isSuccess) {
            ResultReporter.mainHandler.postDelayed(retryTask, 1000L)
        }
    }
}
