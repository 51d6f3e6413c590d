/*
 * Reports sticker apply and cancel events to the statistics provider and to an optional host
 * callback, tagged with ET_STICKER. Apply records a start through markEffectStart, and cancel
 * reads and clears it to compute how long the sticker was used. Each cancel therefore expects an
 * earlier apply for the same item.
 */
package unnamed

class StickerStatisticsReporter(
  beautyManager: BeautyManager
) : BeautyEffectReport(beautyManager) {
  /**
   * 贴纸特效应用上报
   */
  fun reportStickerApply(itemId: Int, itemName: String) {
    BeautyLog.logDebug(TAG, "stickerEffectApply: $itemId, $itemName")

    statisticsProvider.reportEvent(
      "bty51005",
      "0003",
      mapOf(
        "adj_item_id" to "$itemId",
        "adj_item_name" to NameFormatter.format(itemName)
      )
    )

    markEffectStart(itemId, itemName)

    owner.store.getBeautyPanelState().getEffectApplyStatisticsCallback()?.onEffectApply(
      ET_STICKER,
      itemId,
      itemName,
      null
    )
  }

  /**
   * 贴纸特效取消上报
   */
  fun reportStickerCancel(itemId: Int, itemName: String) {
    val endTime = System.currentTimeMillis()
    val startTime = getAndClearEffectUseTime(itemId, itemName)
    // Converts milliseconds to seconds as a double: start 1000 and end 4500 give 3.5.
    val useTime = (endTime - startTime) / 1000.0
    BeautyLog.logDebug("[statistics-report]", "stickerEffectCancel: $itemId, $itemName, useTime=$useTime s")

    // end_time reads the clock again, so it can differ slightly from the endTime used for useTime.
    statisticsProvider.reportEvent(
      "bty51005",
      "0004",
      mapOf(
        "adj_item_id" to "$itemId",
        "adj_item_name" to NameFormatter.format(itemName),
        "bgn_time" to "$startTime",
        "end_time" to "${System.currentTimeMillis()}"
      )
    )

    owner.store.getBeautyPanelState().getEffectApplyStatisticsCallback()?.onEffectCancel(
      ET_STICKER,
      itemId,
      itemName,
      false
    )
  }

  companion object {
    private const val TAG = "StickerStatisticsReport"

    /**
     * 特效类型: 贴纸
     */
    const val ET_STICKER = 6
  }
}
