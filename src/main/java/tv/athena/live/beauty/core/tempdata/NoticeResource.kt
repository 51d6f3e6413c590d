package tv.athena.live.beauty.core.tempdata

import androidx.annotation.Keep

/**
 * One notice resource: resid is the id of the effect it promotes and noticeType "1" marks a
 * dialog promotion.
 */
@Keep
data class NoticeResource(
    val resid: Int?,
    val title: String?,
    val introduce: String?,
    val iconUrl: String?,
    val confUpdateTime: Long,
    val noticeType: String?,
    val popupUrl: String?
)
