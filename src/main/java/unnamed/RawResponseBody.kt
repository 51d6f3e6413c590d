/*
 * Exposes a known length and an existing source as an OkHttp response body, and parses the stored
 * media type string only when contentType() is called.
 */
package unnamed

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody
import okio.BufferedSource

/**
 * Response body backed by an already available source; the content type is parsed lazily.
 */
class RawResponseBody(
    val mediaTypeString: String?,
    val length: Long,
    val bodySource: BufferedSource
) : ResponseBody() {

    override fun contentLength(): Long = length

    override fun contentType(): MediaType? {
        val mediaType = mediaTypeString
        if (mediaType != null) {
            // A malformed string makes toMediaType throw IllegalArgumentException, which is caught
            // so callers get null, the same result as a missing type.
            return try {
                mediaType.toMediaType()
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        return null
    }

    override fun source(): BufferedSource = bodySource
}
