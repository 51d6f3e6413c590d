/*
 * Builds a UTF-8 form-urlencoded body from the header entries, joining key=value pairs with "&".
 */
package unnamed

import java.net.URLEncoder

class FormDataContent(val headers: io.ktor.http.c): io.ktor.http.content.f.a() {
    /**
     * Each value of a multi-valued key becomes its own pair, so a key with values 1 and 2 yields
     * "a=1&a=2".
     */
    val bodyBytes: ByteArray = buildString {
        headers.entries().flatMap { entry ->
            entry.value.map { entry.key to it }
        }.joinTo(this, "&") { "${URLEncoder.encode(it.first, "UTF-8")}=${URLEncoder.encode(it.second, "UTF-8")}" }
    }.encodeToByteArray()
    val contentLength: Long = bodyBytes.size.toLong()
    val contentType: ui0 = ui0.a.c.c(Charsets.UTF_8.name())

    override fun a(): Long = contentLength
    override fun b(): ui0 = contentType
    override fun e(): ByteArray = bodyBytes
}
