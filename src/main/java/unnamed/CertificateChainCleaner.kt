/*
 * Rebuilds a server certificate chain into leaf-to-root order, ending at a certificate that
 * trustRootFinder trusts. Starting from the leaf, each step either asks trustRootFinder for a
 * trusted signer or looks for the signer among the remaining presented certificates, and it checks
 * the signature before accepting a certificate. Presented certificates are consumed as they are
 * used, and at most nine steps run. Two cleaners are equal when they share an equal
 * trustRootFinder.
 */
package unnamed

import java.security.GeneralSecurityException
import java.security.cert.Certificate
import java.security.cert.X509Certificate
import java.util.ArrayDeque
import javax.net.ssl.SSLPeerUnverifiedException

class CertificateChainCleaner(val trustRootFinder: TrustRootFinder) :
    ChainCleaner() {
    /** Returns a cert chain that's cleaned up and ordered from leaf to root.  */
    @Throws(SSLPeerUnverifiedException::class)
    override fun cleanChain(
        host: String,
        chain: List<Certificate>
    ): List<Certificate> {
        val queue: ArrayDeque<Certificate> =
            ArrayDeque<Certificate>(chain) // Copy the chain: this will get modified.
        val result: MutableList<Certificate> = mutableListOf<Certificate>()
        // The chain must not be empty, since removeFirst on an empty ArrayDeque throws, and every
        // entry must be an X509Certificate for the casts below.
        result.add(queue.removeFirst()) // The first cert in the chain must be the leaf certificate.
        var foundTrustedCertificate = false

        // Runs nine iterations at most. A chain still unresolved after them ends in the "too long"
        // exception below.
        chain@ for (i in 0..<9) {
            val toVerify = result[result.size - 1] as X509Certificate

            // If this cert has been signed by a trusted cert, use that. Add the trusted certificate to
            // the end of the chain unless it's already present. (That would happen if the first
            // certificate in the chain is itself self-signed!)
            val trustedCert: X509Certificate? = trustRootFinder
                .findTrustedCertificate(toVerify)
            if (trustedCert != null) {
                // Adds the trusted cert unless the result holds only the leaf and the leaf is that
                // same cert.
                if (result.size > 1 || toVerify != trustedCert) {
                    result.add(trustedCert)
                }
                // Only a self-signed trusted cert whose signature verifies ends the walk.
                // Otherwise the next iteration continues from the last cert in result.
                if (trustedCert.issuerDN == trustedCert.subjectDN) {
                    try {
                        trustedCert.verify(trustedCert.publicKey) // Verify self-signed cert.
                        return result
                    } catch (ignored: GeneralSecurityException) {
                    }
                }
                foundTrustedCertificate = true
                continue
            }

            // Search for the certificate in the chain that signed this certificate. This is typically the
            // next element in the chain, so we'll try that first.
            val i = queue.iterator()
            while (i.hasNext()) {
                val signingCert = i.next() as X509Certificate
                // Example: for [leaf, intermediate] where trustRootFinder knows only the root,
                // step one matches the intermediate's subject to the leaf's issuer, verifies the
                // signature and moves the intermediate into result. Step two gets the self-signed
                // root and returns [leaf, intermediate, root].
                if (toVerify.issuerDN == signingCert.subjectDN) {
                    try {
                        toVerify.verify(signingCert.publicKey)
                    } catch (ignored: GeneralSecurityException) {
                        continue
                    }
                    // Removing the used signer keeps it from being matched again.
                    i.remove()
                    result.add(signingCert)
                    continue@chain
                }
            }

            // We've reached the end of the chain. If any cert in the chain is trusted, we're done.
            if (foundTrustedCertificate) {
                return result
            }

            // The last link must be self-signed, but it isn't. There's no valid chain for this cert.
            throw SSLPeerUnverifiedException("Failed to find a trusted cert that signed $toVerify")
        }

        throw SSLPeerUnverifiedException("Certificate chain too long: $result")
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        return other is CertificateChainCleaner &&
                other.trustRootFinder == trustRootFinder
    }

    override fun hashCode(): Int {
        return trustRootFinder.hashCode()
    }

    companion object
}
