/*
 * Shares one zero-length byte array, so callers need not allocate more of them.
 */
package unnamed

object EmptyByteArrayHolder {
    val EMPTY: ByteArray = ByteArray(0)
}
