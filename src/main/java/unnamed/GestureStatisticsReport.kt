/*
 * Reports gesture sticker applies and cancels to the statistics provider and to an optional
 * external callback. An apply records the start time through markEffectStart. A later cancel for
 * the same themeID and imageUrl reads and clears that time to compute how long the effect was
 * used.
 */
package unnamed

import tv.athena.live.beauty.core.api.IEffectApplyStatisticsCallback

/**
 * 手势贴纸效果上报：
 * - [reportGestureApply]：应用时 `bty51004#0002`
 * - [reportGestureCancel]：取消时 `bty51004#0003`
 *
 * @see BeautyEffectReport
 */
internal class GestureStatisticsReport(owner: BeautyManager) : BeautyEffectReport(owner) {

    fun reportGestureApply(themeID: Int, imageUrl: String) {
        BeautyLog.logDebug(TAG, "gestureEffectApply: $themeID, $imageUrl")
        val params = mapOf(
            "adj_item_id" to themeID.toString(),
            "adj_item_name" to NameFormatter.format(imageUrl),
            "live_ste" to owner.hasLiveRepository()
        )
        statisticsProvider.reportEvent("bty51004", "0002", params)
        // Must run for every apply; otherwise the matching cancel has no start time to read.
        markEffectStart(themeID, imageUrl)
        val gestureCallback: IEffectApplyStatisticsCallback? = owner.store.getBeautyPanelState().getEffectApplyStatisticsCallback()
        // Does nothing when no callback is registered.
        gestureCallback?.onEffectApply(4, themeID, imageUrl, null)
    }

    fun reportGestureCancel(themeID: Int, imageUrl: String, isPreview: Boolean) {
        val cancelTime = System.currentTimeMillis()
        val beginTime = getAndClearEffectUseTime(themeID, imageUrl)
        // Converts the duration to seconds, for example begin 1000 ms and cancel 4500 ms give 3.5.
        val usedTime = (cancelTime - beginTime) / 1000.0
        // Preview mode always reports "1" for live state instead of asking the owner.
        val liveState = if (isPreview) "1" else owner.hasLiveRepository()
        BeautyLog.logDebug(TAG, "gestureEffectCancel: $themeID, $imageUrl, useTime=$usedTime s")
        val params = mapOf(
            "adj_item_id" to themeID.toString(),
            "adj_item_name" to NameFormatter.format(imageUrl),
            "bgn_time" to beginTime.toString(),
            "end_time" to System.currentTimeMillis().toString(),
            "live_ste" to liveState
        )
        statisticsProvider.reportEvent("bty51004", "0003", params)
        val gestureCallback: IEffectApplyStatisticsCallback? = owner.store.getBeautyPanelState().getEffectApplyStatisticsCallback()
        gestureCallback?.onEffectCancel(4, themeID, imageUrl, false)
    }

    companion object {
        private const val TAG = "GestureStatisticsReport"
    }
}
