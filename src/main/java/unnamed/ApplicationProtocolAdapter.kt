/*
 * Sets and reads ALPN protocols on an SSLSocket through the standard SSLParameters and SSLSocket
 * application-protocol API.
 */
package unnamed

import javax.net.ssl.SSLSocket

open class ApplicationProtocolAdapter : SocketAdapter() {
    companion object {
        /**
         * Computed once when the class loads. A numeric spec version such as "11" decides
         * directly, while a value like "1.8" fails toIntOrNull and falls back to checking whether
         * getApplicationProtocol exists.
         */
        val supportsApplicationProtocols: Boolean = run {
            val version = System.getProperty("java.specification.version")?.toIntOrNull()
            if (version != null) {
                version >= 9
            } else {
                try {
                    SSLSocket::class.java.getMethod("getApplicationProtocol").let {true}
                } catch (_: NoSuchMethodException) {
                    false
                }
            }
        }
    }

    override fun configureApplicationProtocols(
        socket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol?>
    ) {
        // The parameters are fetched, changed and set back, because edits to the fetched object
        // take effect only once written to the socket.
        val sslParameters = socket.sslParameters
        sslParameters.applicationProtocols = protocolEncoder
            .encode(protocols)
            .toTypedArray()
        socket.sslParameters = sslParameters
    }

    override fun selectApplicationProtocol(socket: SSLSocket): String? {
        try {
            val applicationProtocol = socket.applicationProtocol
            // An empty string means no protocol was negotiated, and UnsupportedOperationException
            // means the socket lacks the API; both cases return null.
            if (applicationProtocol == null || applicationProtocol == "") return null
            return applicationProtocol
        } catch (_: UnsupportedOperationException) {
            return null
        }
    }
}
