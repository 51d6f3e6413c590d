/*
 * Validates a server certificate chain for a hostname through Android's X509TrustManagerExtensions
 * and returns the chain the platform verified. Equality and hashing follow the identity of the
 * wrapped trust manager, so two cleaners match only when they share the same trust manager
 * instance.
 */
package unnamed

import android.net.http.X509TrustManagerExtensions
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.X509TrustManager
import okhttp3.internal.SuppressSignatureCheck

@SuppressSignatureCheck
internal class AndroidCertificateChainCleaner(
    private val trustManager: X509TrustManager,
    private val extensions: X509TrustManagerExtensions,
) : s70() {
    override fun a(hostname: String, chain: List<Certificate>): List<Certificate> {
        var cleaned: List<X509Certificate>
        try {
            // The unchecked cast assumes every element of chain is an X509Certificate.
            @Suppress("UNCHECKED_CAST")
            cleaned = extensions.checkServerTrusted(
                (chain as Collection<X509Certificate>).toTypedArray(),
                "RSA",
                hostname
            ) // Array list.
        } catch (e: CertificateException) {
            val ssle = SSLPeerUnverifiedException(e.message)
            // The original CertificateException is kept as the cause.
            ssle.initCause(e)
            throw ssle
        }
        return cleaned
    }

    override fun equals(other: Any?): Boolean {
        return other is AndroidCertificateChainCleaner && other.trustManager === trustManager
    }

    override fun hashCode(): Int {
        return System.identityHashCode(trustManager)
    }

    companion object
}
