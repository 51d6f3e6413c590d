/*
 * Declares suspending fetch, form-submit and upload operations on a ktor Url, each returning an
 * ApiResult<String>.
 */
package unnamed

import io.ktor.http.Url

interface UrlRequestApi {
    suspend fun fetch(url: Url): ApiResult<String>

    suspend fun submitForm(url: Url, form: Map<String, String>): ApiResult<String>

    suspend fun upload(url: Url, fileData: OuFileData): ApiResult<String>

    companion object UrlRequestApiCompanion
}
