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
) {
    /**
     * Key of this promotion in the list of dialogs already shown: the resource id together with its
     * config update time, so an updated promotion counts as new.
     */
    val dialogPromotionCacheId: String
        get() = "${resid}_$confUpdateTime"
}
