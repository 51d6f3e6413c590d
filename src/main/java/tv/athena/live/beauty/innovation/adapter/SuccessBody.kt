package tv.athena.live.beauty.innovation.adapter

import androidx.annotation.Keep

/**
 * A successful response: rsp is the response message, cast by the receiver to the type it asked
 * for.
 */
@Keep
data class SuccessBody<T>(val rsp: T?)
