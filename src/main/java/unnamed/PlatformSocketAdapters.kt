/*
 * Supplies Android platform hooks for OkHttp. TLS socket setup and ALPN protocol lookup go to the
 * first adapter whose matches accepts the socket. The adapter list is built once per instance and
 * keeps only adapters that report support. Certificate chain cleaning uses Android's trust manager
 * extensions when they can be built for the given trust manager, and falls back to the superclass
 * otherwise. Cleartext permission is decided by NetworkSecurityPolicy.
 */
package unnamed

import android.net.http.X509TrustManagerExtensions
import android.security.NetworkSecurityPolicy
import javax.net.ssl.SSLSocket
import javax.net.ssl.X509TrustManager
import okhttp3.internal.SuppressSignatureCheck

@SuppressSignatureCheck
internal class PlatformSocketAdapters : SocketAdapter() {
    /**
     * Order matters because the first match wins. The ALPN adapter, present only when its encoder
     * is available, is checked before the Conscrypt and BouncyCastle delegates.
     */
    private val socketAdapters =
        listOfNotNull(
            if (SocketAdapter.ProtocolEncoder.isAvailable()) {
                AlpnSocketAdapter()
            } else {
                null
            },
            DelegatingSocketAdapter(ConscryptSocketAdapter2.factory),
            DelegatingSocketAdapter(ConscryptSocketAdapter.socketAdapterFactory),
            DelegatingSocketAdapter(BouncyCastleSocketAdapter.FACTORY),
        ).filter { it.isSupported() }

    override fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertificateChainCleaner {
        val extensions =
            try {
                X509TrustManagerExtensions(trustManager)
            } catch (e: IllegalArgumentException) {
                null
            }
        val cleaner =
            if (extensions != null) {
                AndroidCertificateChainCleaner(trustManager, extensions)
            } else {
                null
            }
        return cleaner ?: super.buildCertificateChainCleaner(
            trustManager,
        )
    }

    override fun configureTlsSocket(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<TlsProtocol>,
    ) {
        // When no adapter matches, the socket is left without TLS extension setup.
        socketAdapters
            .firstOrNull { it.matches(sslSocket) }
            ?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    /**
     * Returns null when no adapter matches the socket.
     */
    override fun selectProtocol(sslSocket: SSLSocket): String? =
        socketAdapters
            .firstOrNull { it.matches(sslSocket) }
            ?.getSelectedProtocol(sslSocket)

    override fun isCleartextTrafficPermitted2(hostname: String): Boolean =
        NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted(hostname)

    companion object {
        // Evaluated once, when the companion is initialised.
        val sslAvailable = SocketAdapter.ProtocolEncoder.isAvailable()
    }
}
