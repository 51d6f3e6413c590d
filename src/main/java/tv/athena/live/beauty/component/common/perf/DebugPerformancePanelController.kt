/*
 * Keeps the video effect engine's frame-rate thresholds in line with the publess performance
 * config: whenever the config or the mic-link state changes, the engine gets the expected frame
 * rate of the current state (the link-mic one while linking) with the config's warning limits.
 */
package tv.athena.live.beauty.component.common.perf

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.CommonService
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BeautyLog
import unnamed.PerformanceConfig

class DebugPerformancePanelController(
    private val hostName: String,
    scope: CoroutineScope,
    commonService: CommonService,
    private val videoEffectService: IVideoEffectService,
) {
    init {
        val perfConfigFlow = commonService.getCoreData().getPublessConfigManager().perfConfigFlow
        scope.launch {
            combine(perfConfigFlow, commonService.getTimerHelper().linkMicState) { config, linkMic -> config to linkMic }
                .collect { (config, linkMic) ->
                    config ?: return@collect
                    val performanceConfig = PerformanceConfig(
                        if (linkMic) config.expectedFrameRateLinkMic else config.expectedFrameRate,
                        config.dumpInterval,
                        config.frameGapWarn,
                        config.cvTriggerValue,
                        config.frameRateDropPercentageWarn
                    )
                    BeautyLog.logInfo(TAG, "[$hostName] setPerformanceConfig: $performanceConfig")
                    videoEffectService.setPerformanceConfig(performanceConfig)
                }
        }
    }

    private companion object {
        const val TAG = "DebugPerformancePanelController"
    }
}
