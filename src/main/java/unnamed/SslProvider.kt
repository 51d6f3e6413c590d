/*
 * Declares the socket checks and TLS hooks that an SSL provider implements; @Throws puts the
 * listed exceptions into the JVM signatures, so Java callers must handle them.
 */
package unnamed

import java.io.IOException
import javax.net.ssl.SSLSocket

internal interface SslProvider {

    fun matches(socket: SSLSocket): Boolean
    fun isSupported(): Boolean

    @Throws(IOException::class, NoSuchMethodException::class)
    fun configureTlsExtensions(socket: SSLSocket, hostname: String?, alpnProtocols: List<String>)

    @Throws(NoSuchMethodException::class)
    fun getSelectedProtocol(socket: SSLSocket): String?

    class Factory

}
