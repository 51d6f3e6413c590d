/*
 * Adapts SSL sockets backed by Conscrypt: it detects them, reads the negotiated application
 * protocol, and turns on session tickets and sets application protocols. The companion factory
 * accepts a socket only when mh0.d is true and the socket is a Conscrypt one, and then returns a
 * new adapter.
 */
package unnamed

import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/** Adapter for Conscrypt-backed SSL sockets. */
class ConscryptSocketAdapter : uj4 {
    override fun a(socket: SSLSocket): Boolean = org.conscrypt.Conscrypt.isConscrypt(socket)

    override fun b(socket: SSLSocket): String? {
        // Sockets from other providers yield null.
        return if (a(socket)) org.conscrypt.Conscrypt.getApplicationProtocol(socket) else null
    }

    override fun c(
        socket: SSLSocket,
        hostname: String,
        protocols: List<Protocol>
    ) {
        // Sockets from other providers are left untouched.
        if (a(socket)) {
            org.conscrypt.Conscrypt.setUseSessionTickets(socket, true)
            org.conscrypt.Conscrypt.setApplicationProtocols(
                socket,
                pm3.a.a(protocols).toTypedArray()
            )
        }
    }

    override val isSupported: Boolean
        get() = mh0.d

    companion object {
        val a: jv0.a = object :
            jv0.a {
            override fun a(socket: SSLSocket) = mh0.d && org.conscrypt.Conscrypt.isConscrypt(socket)

            override fun b(
                socket: SSLSocket
            ): uj4 = ConscryptSocketAdapter()
        }
    }
}
