/*
 * Holds a code, a message and a NoticeGroup as one value.
 */
package tv.athena.live.beauty.core.tempdata

import androidx.annotation.Keep

@Keep
data class NoticeData(
    val code: Int,
    val msg: String,
    val data: NoticeGroup,
)
