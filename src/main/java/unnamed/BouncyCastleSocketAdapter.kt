/*
 * Adapts SslProvider to Bouncy Castle's BCSSLSocket, reading the negotiated application protocol
 * and writing the offered protocol list into the socket's parameters. matches returns false for
 * every socket, so configureTlsExtensions returns before touching the socket, and FACTORY's
 * selector likewise matches no socket.
 */
package unnamed

import javax.net.ssl.SSLSocket
import org.bouncycastle.jsse.BCSSLSocket

/**
 * An alternative implementation using Bouncy Castle.
 */
class BouncyCastleSocketAdapter : SslProvider {

    override fun matches(socket: SSLSocket) = false

    override fun getSelectedProtocol(socket: SSLSocket): String? {
        // The cast throws ClassCastException for a socket that is not a BCSSLSocket; an empty
        // protocol string is reported as null, the same as no protocol.
        val protocol = (socket as BCSSLSocket).applicationProtocol
        return if (protocol == null || protocol == "") null else protocol
    }

    override fun configureTlsExtensions(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        if (!matches(socket)) {
            return
        }

        socket as BCSSLSocket
        socket.parameters =
            socket.parameters.apply {
                applicationProtocols = pm3.a.a(protocols).toTypedArray()
            }
    }

    override fun isSupported(): Boolean = BouncyCastleSupport.isSupported

    companion object {
        val FACTORY: DeferredSslProvider.DelegateSelector =
            object : DeferredSslProvider.DelegateSelector {
                override fun matches(socket: SSLSocket) = false

                override fun createDelegate(socket: SSLSocket): SslProvider {
                    return BouncyCastleSocketAdapter()
                }
            }
    }
}
