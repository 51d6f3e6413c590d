/*
 * Lower-case hex text of bytes.
 */
package unnamed

object HexUtils {
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }
}
