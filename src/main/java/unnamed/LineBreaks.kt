/*
 * Holds the CR LF line terminator as UTF-8 bytes in a static field.
 */
package unnamed

import kotlin.text.Charsets

object LineBreaks {
    @JvmField
    val crlfBytes = "\r\n".toByteArray(Charsets.UTF_8)
}
