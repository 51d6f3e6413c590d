/*
 * Resolves a host name to all of its addresses; SYSTEM is a shared resolver that asks the platform
 * for them.
 */
package unnamed

import java.net.InetAddress
import java.net.UnknownHostException

interface DnsResolver {

    fun lookup(host: String): List<InetAddress>

    companion object {
        val SYSTEM: DnsResolver = DnsResolverHolder.SystemDnsResolver()
    }

    class DnsResolverHolder {
        class SystemDnsResolver : DnsResolver {
            override fun lookup(host: String): List<InetAddress> {
                return try {
                    InetAddress.getAllByName(host).toList()
                } catch (cause: NullPointerException) {
                    // A NullPointerException from the platform lookup is rethrown as
                    // UnknownHostException with the original as cause, so callers catch one
                    // failure type.
                    throw UnknownHostException("Broken system behaviour for dns lookup of $host").apply { initCause(cause) }
                }
            }
        }
    }
}
