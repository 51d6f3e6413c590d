/*
 * Item filter for the green-screen matting entrance. Each click reports a click statistic when the
 * component's view model has a reporter and logs an error line when it does not. Either way it
 * then opens the matting panel.
 */
package unnamed

import tv.athena.live.beauty.component.matting.MattingComponent

/**
 * 绿幕抠图入口点击处理
 */
internal class MattingEntranceClickHandler(
    private val component: MattingComponent
) : ItemFilter {
    override fun isEnable(): Boolean = true

    /**
     * Always returns true once the panel is shown. The cast needs apiImpl to be a
     * MattingComponentApiImpl, or it throws ClassCastException before the panel opens.
     */
    override fun accepts(params: PanelShowParams): Boolean {
        with(component) {
            val reporter = viewModel.statisticsReporter
            if (reporter != null) {
                BeautyLog.logDebug("MattingStatisticsReport", "mattingComponentEntranceClick")
                val greenMattingStatus = reporter.getGreenMattingOpenState()
                reporter.reportProvider.reportEvent(
                    "60134124",
                    "n2212",
                    mapOf(
                        "live_ste" to reporter.component.hasLiveRepository(),
                        "swth_ste" to greenMattingStatus.toString(),
                    )
                )
            } else {
                BeautyLog.logInfo(
                    "MattingComponent",
                    "[getPanelEntranceItem] invoke error statisticsReport null "
                )
            }
            (apiImpl as MattingComponentApiImpl).showPanel(params)
        }
        return true
    }
}
