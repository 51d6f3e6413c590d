/*
 * Holds the proxies that an okhttp Address's proxy selector offers for its URL, so callers can ask
 * whether another route set remains. The proxy list is built once at construction, and the
 * position within it is tracked by nextProxyIndex.
 */
package unnamed

import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Address
import okhttp3.HttpUrl
import okhttp3.Route
import okhttp3.EventListener
import okhttp3.internal.connection.RouteDatabase

/**
 * Selects routes to connect to an origin server.
 */
class RouteSelector(
  private val address: Address,
  private val routeDatabase: RouteDatabase,
  private val call: Call,
  private val eventListener: EventListener,
) {
  /**
   * Position of the next proxy in proxies. hasNextProxy is true while it is below proxies.size.
   */
  private var nextProxyIndex: Int = 0
  private var inetSocketAddresses: List<InetSocketAddress> = listOf()
  private var proxies: List<Proxy> = listOf()
  private val postponedRoutes = ArrayList<Route>()

  init {
    // Runs at construction, so the proxy list is in place before hasNext is first called.
    resetNextProxy(address.url)
  }

  /**
   * Returns true if there's another set of routes to attempt. Every address has at least one route.
   */
  operator fun hasNext(): Boolean = hasNextProxy() || postponedRoutes.isNotEmpty()

  /**
   * Consult the proxy selector to compute the proxies to try.
   */
  private fun resetNextProxy(
    url: HttpUrl,
  ) {
    fun selectProxies(): List<Proxy> {
      // If the URI lacks a host (as in "http://</"), don't call the ProxySelector.
      val uri = url.toUri()
      // Falls back to a direct connection when the URI has no host and when the selector returns
      // null or an empty list. As a result proxies is never empty, and at least one attempt always
      // exists.
      if (uri.host == null) return listOf(Proxy.NO_PROXY)

      // Try each of the ProxySelector choices until one connection succeeds.
      val proxiesOrNull = address.proxySelector.select(uri)
      return if (proxiesOrNull.isNullOrEmpty()) listOf(Proxy.NO_PROXY) else proxiesOrNull.toList()
    }
    val selectedProxies = selectProxies()
    proxies = selectedProxies
    nextProxyIndex = 0
  }

  /** Returns true if there's another proxy to try. */
  private fun hasNextProxy(): Boolean = nextProxyIndex < proxies.size

  class Selection(val routes: ArrayList<Route>) {
    private var nextRouteIndex = 0

    /**
     * True while nextRouteIndex is below the number of routes; an empty list reports false at
     * once.
     */
    operator fun hasNext(): Boolean = nextRouteIndex < routes.size
  }

  companion object
}
