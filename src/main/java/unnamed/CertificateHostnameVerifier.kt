/*
 * Implements HostnameVerifier by matching the hostname only against the subjectAltName entries of
 * the peer's first certificate. verify rejects non-ASCII hostnames before any certificate is read.
 * matchesCertificate then compares IP-address entries (type 7) when the hostname parses as an IP
 * address (okhttp's canParseAsIpAddress), and DNS-name entries (type 2) otherwise. IP values are
 * compared after toCanonicalHost on both sides. DNS values go through matchesHostPattern, which allows an
 * exact match or a single leading wildcard label.
 */
package unnamed

import java.security.cert.CertificateParsingException
import java.security.cert.X509Certificate
import java.util.Locale
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLException
import javax.net.ssl.SSLSession
import okhttp3.internal.canParseAsIpAddress
import okhttp3.internal.toCanonicalHost

object CertificateHostnameVerifier : HostnameVerifier {
    fun getSubjectAltNames(certificate: X509Certificate, type: Int): List<String> = try {
        val out: MutableList<String> = ArrayList()
        // subjectAlternativeNames is null when the certificate has no SAN extension. Each entry is
        // a list holding the numeric type first and the value second.
        val altNames = certificate.subjectAlternativeNames ?: return emptyList()

        for (obj in altNames) {
            val list = obj ?: continue
            if (list.size >= 2 && list[0] == type) {
                val san = list[1]
                if (san != null) {
                    // For the DNS (2) and IP (7) types, the JDK supplies the value as a String.
                    out.add(san as String)
                }
            }
        }

        out
    } catch (e: CertificateParsingException) {
        // A parse failure yields no names, so the certificate matches nothing.
        emptyList()
    }

    /**
     * Computes the UTF-8 byte length of the string and compares it with the char count. Example:
     * "é" is 1 char but 2 bytes, so it is not ASCII. A valid surrogate pair is 2 chars but 4
     * bytes, so it fails too.
     */
    fun isAscii(string: String): Boolean {
        // UTF-8 编码后的字节数与字符数相等即为纯 ASCII
        val endIndex = string.length
        require(endIndex >= 0) { "endIndex < beginIndex: $endIndex < 0" }
        require(endIndex <= string.length) { "endIndex > string.length: $endIndex > ${string.length}" }
        var byteCount = 0L
        var i = 0
        while (i < endIndex) {
            val c = string[i]
            if (c < '\u0080') {
                byteCount += 1
                i++
            } else if (c < '\u0800') {
                byteCount += 2
                i++
            } else if (c < '\ud800' || c > '\udfff') {
                byteCount += 3
                i++
            } else {
                val low = if (i + 1 < endIndex) string[i + 1] else '\u0000'
                if (c > '\udbff' || low < '\udc00' || low > '\udfff') {
                    byteCount += 1
                    i++
                } else {
                    byteCount += 4
                    i += 2
                }
            }
        }
        return string.length == byteCount.toInt()
    }

    fun matchesCertificate(hostname: String, certificate: X509Certificate): Boolean {
        if (hostname.canParseAsIpAddress()) {
            val peerCanonicalName = hostname.toCanonicalHost()
            val sans = getSubjectAltNames(certificate, 7)

            for (san in sans) {
                if (peerCanonicalName == san.toCanonicalHost()) {
                    return true
                }
            }

            return false
        } else {
            // Locale.US keeps lowercasing independent of the device locale.
            val hostnameForMatch = if (isAscii(hostname)) hostname.lowercase(Locale.US) else hostname
            val sans = getSubjectAltNames(certificate, 2)

            for (san in sans) {
                if (hostnameForMatch.matchesHostPattern(san)) {
                    return true
                }
            }

            return false
        }
    }

    private fun String.matchesHostPattern(pattern: String): Boolean {
        val hostname = this
        // Rejects an empty hostname, a leading dot, or a trailing "..". The pattern gets the same
        // checks.
        if (hostname.isEmpty() || hostname.startsWith(".") || hostname.endsWith("..")) {
            return false
        } else if (pattern.isNotEmpty() && !pattern.startsWith(".") && !pattern.endsWith("..")) {
            // Both sides end with a dot, so "example.com" and "example.com." compare equal.
            val hostnameWithDot = if (hostname.endsWith(".")) hostname else "$hostname."
            val patternWithDot = if (pattern.endsWith(".")) pattern else "$pattern."
            val normalizedPattern = if (isAscii(patternWithDot)) patternWithDot.lowercase(Locale.US) else patternWithDot
            if (!normalizedPattern.contains("*")) {
                return hostnameWithDot == normalizedPattern
            } else if (normalizedPattern.startsWith("*.") && normalizedPattern.indexOf('*', 1) == -1 && hostnameWithDot.length >= normalizedPattern.length && "*." != normalizedPattern) {
                val suffix = normalizedPattern.substring(1)
                if (!hostnameWithDot.endsWith(suffix)) {
                    return false
                } else {
                    val suffixStartIndexInHostname = hostnameWithDot.length - suffix.length
                    // The wildcard covers one label only. With pattern "*.example.com.",
                    // "a.example.com." has its suffix starting at index 1 with no dot before it,
                    // so it matches. "a.b.example.com." has its suffix at index 3 with a dot at
                    // index 1, so it fails.
                    return suffixStartIndexInHostname <= 0 || hostnameWithDot.lastIndexOf('.', suffixStartIndexInHostname - 1) == -1
                }
            } else {
                return false
            }
        } else {
            return false
        }
    }

    override fun verify(hostname: String, session: SSLSession): Boolean = if (!isAscii(hostname)) {
        false
    } else {
        try {
            // The first peer certificate is the leaf. If the peer is unverified,
            // SSLPeerUnverifiedException is raised, which is an SSLException, so the result is
            // false.
            val certificate = session.peerCertificates[0] as X509Certificate
            matchesCertificate(hostname, certificate)
        } catch (e: SSLException) {
            false
        }
    }
}
