/*
 * Whether an HTTP response status counts as success (2xx).
 */
package unnamed

import io.ktor.http.HttpStatusCode
import io.ktor.http.isSuccess

object HttpStatusUtils {
    fun isSuccess(status: HttpStatusCode) = status.isSuccess()
}
