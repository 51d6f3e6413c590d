/*
 * Copies every entry of an optional header map onto the given header builder, and does nothing
 * when the map is null.
 */
package com.yy.yycampro.home.impl.platformauth

import unnamed.HeaderTokenValidator

class PostSessionHeaders(private val headers: Map<String, String>?) : (HeaderTokenValidator) -> Unit {
    override fun invoke(builder: unnamed.HeaderTokenValidator) {
        headers?.forEach { key, value -> builder.append(key, value) }
    }
}
