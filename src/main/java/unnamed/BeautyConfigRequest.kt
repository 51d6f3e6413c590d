/*
 * Fetches the beauty module's publess config: posts the user's uid to the config URL through the
 * host's HTTP provider, and PublessConfigCallback resumes with the parsed result. Without an HTTP
 * provider, or with an address that it refuses, the fetch fails at once.
 */
package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.core.api.ILiveBeautyConfig

class BeautyConfigRequest(val config: ILiveBeautyConfig, val uidProvider: StateSource) {
    suspend fun fetchPublishConfigResult(url: String): ApiResult<String> {
        val provider = config.httpRequestProvider ?: return ApiResult.Failure(-1, "no http provider", null)
        return suspendCancellableCoroutine { cont ->
            // The publess path is built on the host name ("mobile_cam/android/live/beauty/publess"),
            // which the http client refuses as an address: a failed fetch, so the local config is read.
            try {
                provider.postRequest(url, null, mapOf("uid" to uidProvider.uid.toString()), PublessConfigCallback(cont, this))
            } catch (e: IllegalArgumentException) {
                cont.resume(ApiResult.Failure(-1, e.message, e))
            }
        }
    }
}
