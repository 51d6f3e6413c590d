/*
 * Failure details: message, code, throwable, max and min, all defaulting to null or zero.
 */
package tv.athena.live.beauty.innovation.adapter

import androidx.annotation.Keep

@Keep
data class FailureBody(
    val msg: String? = null,
    val errorCode: Int = 0,
    val throwable: Throwable? = null,
    val max: Int = 0,
    val min: Int = 0
)
