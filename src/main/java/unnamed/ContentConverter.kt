/*
 * Two-way body converter: readBody suspends while decoding the bytes of a channel in the given
 * charset into a value described by typeInfo, possibly null, and toOutgoingContent encodes a value
 * for sending with the given content type and charset.
 */
package unnamed

import io.ktor.http.content.OutgoingContent
import io.ktor.utils.io.ByteReadChannel
import java.nio.charset.Charset
import io.ktor.http.ContentType

interface ContentConverter {

	suspend fun readBody(
		charset: Charset,
		typeInfo: TypeInfo,
		channel: ByteReadChannel,
	): Any?

	fun toOutgoingContent(
		contentType: ContentType,
		charset: Charset,
		typeInfo: TypeInfo,
		value: Any,
	): OutgoingContent
}
