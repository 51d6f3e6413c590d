/*
 * The HTTP fallback of the effect list requests: a GET through the host's http request provider,
 * whose answer OvoEffectRequestCallback parses into the effect groups. Without a provider the
 * request fails at once.
 */
package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.core.api.IHttpRequestProvider
import tv.athena.live.beauty.core.tempdata.EffectGroup

object OvoHttpFetcher {
    suspend fun fetch(provider: IHttpRequestProvider?, url: String, header: Map<String, String>): ApiResult<List<EffectGroup>?> {
        provider ?: return ApiResult.Failure(errorMessage = "no http request provider")
        return suspendCancellableCoroutine { cont -> provider.getRequest(url, header, OvoEffectRequestCallback(cont)) }
    }
}
