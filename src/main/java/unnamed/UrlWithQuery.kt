/*
 * Provides a static extension that joins an l's b() and d() results into one string.
 */
package unnamed

import okhttp3.l

object UrlWithQuery {
    // Path of the URL, followed by "?" and its query when it has one.
    @JvmStatic
    fun l.toUrlString(): String =
        this.b().let {
            val query = this.d()
            // Only a null query is left out; an empty query still adds a trailing "?".
            if (query != null) {
                "$it?$query"
            } else {
                it
            }
        }
}
