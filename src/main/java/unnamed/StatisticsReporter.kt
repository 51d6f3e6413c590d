/*
 * Sends two light-adjustment exposure events to the statistics provider reached through the
 * BeautyManager2, and logs each one before sending. Both events use the same event id and differ
 * only in the sub-id. Each payload starts from the common parameters and then adds the adjustment
 * type.
 */
package unnamed

open class StatisticsReporter(val provider: BeautyManager2) {

    private fun buildCommonParams(): MutableMap<String, Any> {
        return mutableMapOf<String, Any>().apply {
            // live_ste is "2" when a live repository is found and "1" otherwise.
            put("live_ste", if (provider.findLiveRepository() != null) "2" else "1")
        }
    }

    fun reportSingleClickExposure(ri: AdjustLightType) {
        BeautyLog.logDebug("[statistics-report]", "[singleClickExposure] adjType:${ri.label()}")
        provider.store.statisticsReportProvider().reportEvent("bty50009", "0003", buildCommonParams().apply {
            put("adj_light_type", ri.type)
        })
    }

    fun reportManualExposure(ri: AdjustLightType) {
        BeautyLog.logDebug("[statistics-report]", "[manualExposure] adjType:${ri.label()}")
        provider.store.statisticsReportProvider().reportEvent("bty50009", "0002", buildCommonParams().apply {
            put("adj_light_type", ri.type)
        })
    }

    companion object
}
