/*
 * Declares a suspending hook that turns content into a body object for a given charset and type,
 * and may return null.
 */
package unnamed

import java.nio.charset.Charset

internal interface BodyEncoder {
    public suspend fun encodeBody(
        charset: Charset,
        typeInfo: TypeInfo,
        content: io.ktor.utils.io.ByteReadChannel
    ): Any?
}
