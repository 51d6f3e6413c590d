/*
 * Value holder that pairs an okhttp3 Address with the proxy and socket address used to reach it.
 * Equality and hashing cover all three fields, but toString shows only the socket address.
 */
package unnamed

import java.net.InetSocketAddress
import java.net.Proxy

/** The concrete route used by a connection to reach an abstract origin server. */
class Route(
    val address: okhttp3.Address,
    val proxy: Proxy,
    val socketAddress: InetSocketAddress) {

    override fun equals(other: Any?) = other is Route
        && other.address == address
        && other.proxy == proxy
        && other.socketAddress == socketAddress

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    override fun toString(): String = "Route{$socketAddress}"
}
