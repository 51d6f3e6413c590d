/*
 * Builds ktor Url values. copyUrl copies every builder field from source into a fresh URLBuilder
 * through copyBuilderInto, and parseUrl fills a fresh builder from a string.
 */
package unnamed

import io.ktor.http.ParametersBuilder
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.takeFrom
import io.ktor.util.appendAll

fun copyUrl(source: URLBuilder): Url {
    return URLBuilder().apply {
        copyBuilderInto(this, source)
    }.build()
}

fun parseUrl(urlString: String): Url {
    return URLBuilder().apply {
        takeFrom(urlString)
    }.build()
}

fun copyBuilderInto(to: URLBuilder, from: URLBuilder) {
    to.protocol = from.protocol
    to.host = from.host
    to.port = from.port
    to.encodedPathSegments = from.encodedPathSegments
    to.encodedUser = from.encodedUser
    to.encodedPassword = from.encodedPassword

    // Parameters go into a new ParametersBuilder instead of reusing from.encodedParameters, and
    // the builder's decoded parameters wrap that same new object.
    val parameters = ParametersBuilder()
    parameters.appendAll(from.encodedParameters)
    to.encodedParameters = parameters
    to.encodedFragment = from.encodedFragment
    to.trailingQuery = from.trailingQuery
}
