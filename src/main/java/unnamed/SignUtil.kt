/*
 * MD5 of a text as lowercase hex: sign makes the signature of a request string, digest the
 * checksum of stored data.
 */
package unnamed

import java.security.MessageDigest

object SignUtil {
    @JvmStatic
    fun sign(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun digest(text: String?): String = sign(text ?: "")
}
