/*
 * Copies every entry of an optional header map onto the given header builder, and does nothing
 * when the map is null.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.http.HeadersBuilder

class QueryStreamingMemberHeaders(private val headers: Map<String, String>?) : (HeadersBuilder) -> Unit {
    override fun invoke(builder: HeadersBuilder) {
        headers?.forEach { key, value -> builder.append(key, value) }
    }
}
