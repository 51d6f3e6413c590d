/*
 * Maps a Ktor Url to and from one string primitive: serialize writes toString() and deserialize
 * runs the decoded string through parseUrl, so a round trip passes through the URL's text form.
 */
package unnamed

import io.ktor.http.Url
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes [Url] instances using their string representation.
 */
object UrlSerializer : KSerializer<Url> {

    /**
     * A primitive STRING descriptor makes formats store the URL as a plain string, not as a
     * structure.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("io.ktor.http.Url", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Url = parseUrl(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: Url) = encoder.encodeString(value.toString())

}
