/*
 * Builds ktor Url values. copyUrl copies every builder field from source into a fresh URLBuilder
 * through copyBuilderInto, and parseUrl fills a fresh builder from a string.
 */
package unnamed

import io.ktor.http.URLBuilder
import io.ktor.http.Url

fun copyUrl(source: URLBuilder): Url {
    return URLBuilder().apply {
        copyBuilderInto(this, source)
    }.build()
}

fun parseUrl(urlString: String): Url {
    return URLBuilder().apply {
        io.ktor.http.i.b(this, urlString)
    }.build()
}

fun copyBuilderInto(to: URLBuilder, from: URLBuilder) {
    to.d = from.d
    to.a_4 = from.a_4
    to.e(from.c_3)
    to.d(from.h_3)
    to.e = from.e
    to.f = from.f

    // Parameters go into a new LiveRoomImpl instead of reusing from.i, and j wraps that same new
    // object.
    val parameters = LiveRoomImpl()
    parameters.copyAll(from.i)
    to.i = parameters
    to.j = ReadOnlyHeaders(parameters)
    to.g = from.g
    to.b = from.b
}
