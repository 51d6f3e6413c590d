/*
 * Builds string maps for beauty-panel statistics events and sends them through the provider taken
 * from the config. Each method logs and, where it applies, converts values with replaceToOldValue.
 * It then calls reportEvent with an event group and a fixed event number.
 */
package unnamed

import tv.athena.live.beauty.core.api.ILiveBeautyConfig

class BeautyStatisticsReporter(
    config: ILiveBeautyConfig,
    private val state: BeautyDataHolder
) {
    /**
     * The provider is read once here, and every report uses this same instance.
     */
    private val reportProvider = config.statisticsReportProvider

    /**
     * 首次点击美颜美型图标上报
     */
    fun reportFirstBeautyModuleClick(type: String) {
        BeautyLog.logInfo(TAG, "firstBeautyModuleClick: $type")
        val content = mapOf<String, String>(
            "bty_fir_mde_type" to type.replaceToOldValue(),
            "live_ste" to if (state.getLiveState() != null) "1" else "0"
        )
        reportProvider?.reportEvent(TAG_BEAUTY_SHOW, "0001", content)
    }

    fun reportOvoDataReloadOperate(itemName: String) {
        BeautyLog.logDebug(TAG_STATISTICS_REPORT, "[CommonStatisticsReport][reportOvoDataReloadOperate] $itemName")
        // Unlike the other reports, item_name is sent as given, without replaceToOldValue.
        val content = mapOf(
            "item_name" to itemName
        )
        reportProvider?.reportEvent("bty51002", "0032", content)
    }

    fun reportRevealData(type: String) {
        BeautyLog.logDebug(TAG_STATISTICS_REPORT, "[reportRevealData]")
        val content = mapOf(
            "pup_name" to type.replaceToOldValue()
        )
        reportProvider?.reportEvent("bty51002", "0029", content)
    }

    fun reportRevealDataOperator(pupName: String, itemName: String) {
        BeautyLog.logDebug(TAG_STATISTICS_REPORT, "[reportRevealDataOperator] $itemName")
        val content = mapOf(
            "item_name" to itemName.replaceToOldValue(),
            "pup_name" to pupName.replaceToOldValue()
        )
        reportProvider?.reportEvent("bty51002", "0030", content)
    }

    /** The report names from before the panel names changed; none of the names reported here changed. */
    private fun String.replaceToOldValue(): String = this

    companion object {
        private const val TAG = "CommonStatisticsReport"
        private const val TAG_BEAUTY_SHOW = "bty51001"

        private const val TAG_STATISTICS_REPORT = "[statistics-report]"
    }
}
