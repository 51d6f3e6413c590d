/*
 * Decides, for each slim-status emission, whether to show the body-slim bubble tip over the topic
 * recycler. The status, the current beauty mode and the new-beauty switch together choose between
 * two paths. On the "don't show" path it launches a watcher in fragmentScope on
 * showBodySlimAllowScrollFlow. On the "show" path, if the bubble manager allows it, a one-second
 * delayed check shows the tip only while the recycler is visible. bubbleJob is the only state
 * carried between emissions.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.view.View
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.ui.business.effect.effecttips.IHasSlim
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.ui.newui.utils.fragmentScope
import tv.athena.live.beauty.utils.LogWrapper

private const val TAG = "FaceAdjustEffectFragment"

class BodySlimBubbleTipCollector(val fragment: FaceAdjustEffectFragment) : FlowCollector<IHasSlim?> {
    /**
     * Watcher from the last emission that chose not to show the bubble; only such emissions cancel
     * and replace it, while emissions that show the tip leave it running.
     */
    private var bubbleJob: Job? = null

    override suspend fun emit(value: IHasSlim?) {
        with(fragment) {
            val slimBodyBubbleTipsStatus = value
            LogWrapper.d(
                TAG,
                "[showBodySlimParamBubbleTip] slimBodyBubbleTipsStatus:$slimBodyBubbleTipsStatus, isCurSwitchNewBeauty:${getFaceViewModel()?.beautyRepository?.isCurSwitchNewBeauty?.value}"
            )
            // Cases: Both always qualifies and null never does; under BDGASSIST any other non-None
            // status qualifies; otherwise DelBeauty qualifies only while the switch is not true,
            // and NewBeauty only while it is true. For example, DelBeauty outside BDGASSIST with
            // the switch false shows, but with the switch true it does not.
            val beautyMode = beautyContext?.beautyService?.getBeautyMode()
            // 判断当前体型状态与美颜模式下是否尝试显示体型气泡
            val tryShowBubble =
                (slimBodyBubbleTipsStatus == IHasSlim.Both) ||
                        (beautyMode == BeautyMode.BDGASSIST && slimBodyBubbleTipsStatus != null &&
                                slimBodyBubbleTipsStatus != IHasSlim.None) ||
                        (beautyMode != BeautyMode.BDGASSIST && slimBodyBubbleTipsStatus == IHasSlim.DelBeauty &&
                                getFaceViewModel()?.beautyRepository?.isCurSwitchNewBeauty?.value != true) ||
                        (beautyMode != BeautyMode.BDGASSIST && slimBodyBubbleTipsStatus == IHasSlim.NewBeauty &&
                                getFaceViewModel()?.beautyRepository?.isCurSwitchNewBeauty?.value == true)
            if (!tryShowBubble) {
                LogWrapper.d(
                    TAG,
                    "[showBodySlimParamBubbleTip] try not show bubble, showBodySlimAllowScrollFlow:${
                        getFaceViewModel()
                            ?.context?.commonService?.getBubbleTipsManage()?.showBodySlimAllowScrollFlow?.value
                    }"
                )
                // The collector cancels its own Job once the flow reports false. Until then, or
                // until a later emission replaces it, it collects for as long as fragmentScope lives.
                bubbleJob?.cancel()
                bubbleJob = fragmentScope.launch {
                    // 不再允许显示体型气泡时结束监听
                    beautyContext?.commonService?.getBubbleTipsManage()
                        ?.showBodySlimAllowScrollFlow
                        ?.collect { showBodySlimStatus ->
                            if (showBodySlimStatus == false) {
                                // Only an explicit false ends the watch, since bubbleJob is the
                                // job running this collect; null or true values keep it
                                // collecting.
                                bubbleJob?.cancel()
                            }
                        }
                }
                // Leaves the with block, so this emission never reaches the display path below.
                return@with
            }
            LogWrapper.d(
                TAG,
                "[showBodySlimParamBubbleTip] body slim try show bubble, " +
                        "isCanShowBodySlimBubbleTips:${beautyContext?.commonService?.getBubbleTipsManage()?.isCanShowBodySlimBubbleTips()}"
            )
            // The manager is asked only at emission time; its answer is not checked again when the
            // delayed action runs.
            if (beautyContext?.commonService?.getBubbleTipsManage()?.isCanShowBodySlimBubbleTips() == true) {
                // 延迟1s显示气泡
                view?.findViewById<ObservableScrollRecyclerView>(R.id.topic_recycler_observable)?.postDelayed({
                    // The view is looked up again after the delay, so a recycler that is gone or
                    // no longer visible by then shows no tip.
                    val bodySlimRecycler =
                        view?.findViewById<ObservableScrollRecyclerView>(R.id.topic_recycler_observable)
                    if (bodySlimRecycler?.visibility == View.VISIBLE) {
                        beautyContext?.commonService
                            ?.getBubbleTipsManage()
                            ?.showSwitchNewBeautyBubbleTips(
                                getString(R.string.tips_body_beauty_detection),
                                bodySlimRecycler
                            )
                    }
                }, 1000L)
            }
        }
    }
}
