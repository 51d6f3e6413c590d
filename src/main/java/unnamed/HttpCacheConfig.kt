/*
 * Holds a plugin handle created for the HttpCache plugin name, and builds a kind-12 DispatchLambda
 * from content and two functions.
 */
package unnamed

import io.ktor.http.content.f

object HttpCacheConfig {
    val httpCachePluginKey = createPluginHandle("io.ktor.client.plugins.HttpCache")
    fun createCacheInterceptor(
        content: f,
        bypassPredicate: Function1<*, *>,
        cacheKeyGenerator: Function1<*, *>,
    ): DispatchLambda = DispatchLambda(content, 12, bypassPredicate, cacheKeyGenerator)
}
