/*
 * Turns the IHttpCallback for the publess config request into a result for a suspended coroutine.
 * Every callback path resumes the CancellableContinuation once with an ApiResult. An HTTP failure
 * passes its code through. A successful response is parsed as JSON, and only a "result" of 0 gives
 * Success with the "configs" string; anything else becomes a Failure.
 */
package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONObject
import tv.athena.live.beauty.core.api.IHttpCallback

class PublessConfigCallback(
    val continuation: CancellableContinuation<ApiResult<String>>,
    val listener: BeautyConfigRequest
) :
    IHttpCallback {

    /**
     * The HTTP error code becomes the Failure code.
     */
    override fun onFailed(i: Int) {
        logError("PublessManage", "fetchPublessConfig: onFailed, code=$i")
        continuation.resume(
            ApiResult.Failure(
                i,
                "getPublessConfig onFailed",
                null
            )
        )
    }

    override fun onSuccess(result: String) {
        val innerContinuation = continuation
        logInfo("PublessManage", "fetchPublessConfig: onSuccess, $result")

        try {
            val json = JSONObject(result)
            // A missing "result" field reads as -1 and fails like any nonzero code. Example:
            // {"result":0,"configs":"x"} resumes with Success("x"), while {"result":3} resumes
            // with Failure(3, …).
            val responseCode = json.optInt("result", -1)

            if (responseCode == 0) {
                val config = json.optString("configs")
                innerContinuation.resume(ApiResult.Success(config))
            } else {
                innerContinuation.resume(
                    ApiResult.Failure(
                        responseCode,
                        "getPublessConfig onSuccess but responseCode != 0",
                        null
                    )
                )
            }

        } catch (exp: Exception) {
            // Invalid JSON lands here and resumes with code -1, the same code a missing "result"
            // field gives.
            logError("PublessManage", "fetchPublessConfig: parseConfig error, ${exp.message}")
            innerContinuation.resume(
                ApiResult.Failure(
                    -1,
                    "getPublessConfig onSuccess but parseConfig error",
                    null
                )
            )
        }
    }
}
