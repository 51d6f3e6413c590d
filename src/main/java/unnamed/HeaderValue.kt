/*
 * Holds a header value with its parameters; quality is the q parameter when it parses within
 * 0.0–1.0, otherwise 1.0.
 */
package unnamed

import kotlin.collections.emptyList

data class HeaderValue(
    val value: String,
    val params: List<HeaderParam>
) {
    constructor(value: String) : this(value, emptyList())

    val quality: Double = params.firstOrNull { it.name == "q" }?.value?.toDoubleOrNull()
        ?.takeIf { it in 0.0..1.0 } ?: 1.0
}
