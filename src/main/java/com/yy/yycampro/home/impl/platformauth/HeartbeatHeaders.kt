/*
 * Copies each entry of the header map into a HeadersBuilder; a null map adds nothing.
 */
package com.yy.yycampro.home.impl.platformauth

import io.ktor.http.HeadersBuilder

class HeartbeatHeaders(private val headers: Map<String, String>?) : Function1<Any?, Unit> {
    override fun invoke(it: Any?) {
        it as HeadersBuilder
        headers?.forEach { (key, value) ->
            it[key] = value
        }
    }
}
