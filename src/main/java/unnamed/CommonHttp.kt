/*
 * Suspend GET and form-POST helpers on the shared ktor client (HttpParams.httpClient). The GET
 * adds the supplied query parameters and the POST sends them as a form (entries whose value is
 * null are left out); both add the caller's headers and decode the body with HttpParams.json, a
 * String target receiving the raw text. Any failure, a non-2xx status included, gives null.
 */
package unnamed

import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.Parameters
import io.ktor.http.isSuccess

object CommonHttp {

    suspend inline fun <reified T> get(
        url: String,
        headers: Map<String, String>?,
        params: () -> Map<String, String>,
    ): T? = runCatching {
        val response = HttpParams.httpClient.get(url) {
            headers?.forEach { (key, value) -> header(key, value) }
            params().forEach { (key, value) -> parameter(key, value) }
        }
        check(response.status.isSuccess()) { "HTTP ${response.status}" }
        decode<T>(response.bodyAsText())
    }.getOrNull()

    suspend inline fun <reified T> postForm(
        url: String,
        headers: Map<String, String>?,
        params: () -> Map<String, String?>,
    ): T? = runCatching {
        val form = Parameters.build {
            params().forEach { (key, value) -> if (value != null) append(key, value) }
        }
        val response = HttpParams.httpClient.submitForm(url, form) {
            headers?.forEach { (key, value) -> header(key, value) }
        }
        check(response.status.isSuccess()) { "HTTP ${response.status}" }
        decode<T>(response.bodyAsText())
    }.getOrNull()

    inline fun <reified T> decode(text: String): T =
        if (T::class == String::class) text as T else HttpParams.json.decodeFromString<T>(text)
}
