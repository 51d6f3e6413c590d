/*
 * Sends two light-adjustment exposure events to the statistics provider reached through the
 * BeautyManager, and logs each one before sending. Both events use the same event id and differ
 * only in the sub-id. Each payload starts from the common parameters and then adds the adjustment
 * type.
 */
package unnamed

open class StatisticsReporter(val provider: BeautyManager) {

    internal fun buildReportParams(): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            put("live_ste", getLiveState(provider))
        }
    }

    /** The trigger scene of a report: the live state its common params carry as live_ste. */
    fun sceneTypeParams() = getLiveState(provider)

    fun reportSingleClickExposure(ri: FocusReportEvent) {
        BeautyLog.logDebug("[statistics-report]", "[singleClickExposure] adjType:${ri.label()}")
        provider.config?.statisticsReportProvider?.reportEvent("bty50009", "0003", buildReportParams().apply {
            put("adj_light_type", ri.type.toString())
        })
    }

    fun reportManualExposure(ri: FocusReportEvent) {
        BeautyLog.logDebug("[statistics-report]", "[manualExposure] adjType:${ri.label()}")
        provider.config?.statisticsReportProvider?.reportEvent("bty50009", "0002", buildReportParams().apply {
            put("adj_light_type", ri.type.toString())
        })
    }

    /** The app's own statistics events, sent through StatisticsReporter2. */
    companion object {
        @JvmStatic
        fun reportEvent(eventId: String, values: Map<String, String>?) = StatisticsReporter2.reportEvent(eventId, values)

        @JvmStatic
        fun report(eventId: String, values: Map<String, String>? = null) = StatisticsReporter2.reportEvent(eventId, values)
    }
}
