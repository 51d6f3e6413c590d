package tv.athena.live.beauty.core.tempdata

import androidx.annotation.Keep

/**
 * The notice resources the server returned, with the group's notice type ("1" is a dialog
 * promotion) and the tip timing values.
 */
@Keep
data class NoticeGroup(
    val noticeResources: List<NoticeResource>?,
    val noticeTypes: String?,
    val tipBeginTime: Long,
    val tipDurationTime: Long,
    val tipIntervalTime: Long
)
