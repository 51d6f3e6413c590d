/*
 * Data class carrying an operation name with an optional backend code, detail text and cause.
 */
package unnamed

data class ThunderOutputError internal constructor(val operation: String, val backendCode: Int? = null, val detail: String? = null, val cause: Throwable? = null)
