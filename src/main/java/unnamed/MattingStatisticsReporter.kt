/*
 * Sends green-matting statistics through the config's report provider: a dialog-shown event and a
 * switch-change event. It also reports whether green matting is on, reading the repository held in
 * the state flow at the moment of the call.
 */
package unnamed

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.core.api.IStatisticsReportProvider

class MattingStatisticsReporter(val component: BeautyManager,
                                stateFlow: MutableStateFlow<GreenMattingRepository?>
) {

    /**
     * Kept as a read-only StateFlow, so this class only reads the repository and never emits into
     * it.
     */
    private val stateFlow: StateFlow<GreenMattingRepository?> = stateFlow

    val reportProvider: IStatisticsReportProvider = component.config.statisticsReportProvider

    val entryEffects = ConcurrentHashMap<String, Any>()
    val cacheEffects = ConcurrentHashMap<String, Any>()

    fun getGreenMattingOpenState(): Int {
        val greenMattingRepo = stateFlow.value
        val switchInfo = greenMattingRepo?.switchInfoFlow?.value
        // Yields 1 only when a repository and its switch info exist and open is true. A null
        // repository or null switch info gives 0.
        val result = if (switchInfo?.open == true) 1 else 0
        BeautyLog.logInfo("MattingStatisticsReport", "getGreenMattingOpenState result=$result switchInfo=$switchInfo greenMattingRepo=$greenMattingRepo")
        return result
    }

    fun reportGreenMattingDialogShow(hasGreenMatting: Int) {
        LogUtil.logIntWithTag(hasGreenMatting, "greenMattingDialogShow hasGreenMatting=", "MattingStatisticsReport")
        //弹窗展示
        val ext = mapOf(
            "pup_src" to hasGreenMatting.toString(),
            "live_ste" to component.hasLiveRepository(),		        //是否在直播间
        )
        //6013-5029
        reportProvider.reportEvent("60135029", "n2212", ext)
    }

    /**
     * The switch state is sent as "1" or "0", with the click time as epoch milliseconds in text
     * form.
     */
    fun reportGreenMattingSwitchChange(hasGreenMatting: Boolean) {
        LogUtil.logWithFlag("greenMattingSwitchChange hasGreenMatting=", "MattingStatisticsReport", hasGreenMatting)
        val now = System.currentTimeMillis()
        val ext = mapOf(
            "swth_ste" to if (hasGreenMatting) "1" else "0",
            "click_time" to now.toString(),
        )
        reportProvider.reportEvent("60135033", "n2212", ext)
    }

    class MattingStatisticsMarker
}
