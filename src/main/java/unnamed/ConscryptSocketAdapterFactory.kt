/*
 * Selects sockets whose class is in the Play Services Conscrypt package and wraps them in a
 * ConscryptSocketAdapter built on their OpenSSLSocketImpl ancestor class.
 */
package unnamed

import javax.net.ssl.SSLSocket

class ConscryptSocketAdapterFactory : DelegatingSocketAdapter.DelegateSelector {
    override fun matches(socket: SSLSocket): Boolean =
        socket.javaClass.name.startsWith("com.google.android.gms.org.conscrypt.")

    override fun createDelegate(socket: SSLSocket): SslProvider? {
        var socketClass: Class<*> = socket.javaClass
        val origin = socketClass
        // Walk up the hierarchy until the OpenSSLSocketImpl base class is found
        while (socketClass.simpleName != "OpenSSLSocketImpl") {
            // If the top of the hierarchy is reached without a match, throwAssertionError reports
            // the socket's class and no adapter is returned.
            socketClass = socketClass.superclass ?: run {
                throwAssertionError(origin, "No OpenSSLSocketImpl superclass of socket of type ")
                return null
            }
        }

        return ConscryptSocketAdapter(socketClass)
    }
}
