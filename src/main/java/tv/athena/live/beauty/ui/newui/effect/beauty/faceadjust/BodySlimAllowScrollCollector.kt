/*
 * Handles values of the allow-scroll flow. On a non-null value it may post a delayed auto scroll
 * to the last body-slim item, then cancels the job held in the shared reference. The preference
 * flag sp_key_body_slim_already_scroll is set by BodySlimScrollRunnable and
 * BodySlimBubbleTipRunnable, and once set it keeps the scroll from being posted again.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * 收集体型是否允许滚动：从未滚动过时，延迟滚动到最后一个体型项，之后取消该任务
 */
internal class BodySlimAllowScrollCollector(
    private val bodySlimAllowScrollJob: Ref.ObjectRef<Job?>,
    private val fragment: FaceAdjustEffectFragment
): FlowCollector<Boolean?> {
    override suspend fun emit(value: Boolean?) {
        // Null values are ignored and leave the job running.
        value?.let { showBodySlim ->
            val isBodySlimAlreadyScroll = fragment.faceViewModel != null &&
                    getDefaultSharedPreferences().getBoolean("sp_key_body_slim_already_scroll", false)
            LogWrapper.d(
                "FaceAdjustEffectFragment", "[showBodySlimParamBubbleTip]" +
                        " collect, showBodySlimAllowScroll:$showBodySlim, isBodySlimAlreadyScroll:$isBodySlimAlreadyScroll"
            )
            // The scroll is posted only when scrolling is allowed and the flag is unset; a null
            // faceViewModel makes the flag count as unset.
            if (showBodySlim == true && !isBodySlimAlreadyScroll) {
                // Takes the last adapter item in either body group; a result of -1 (no such item)
                // skips the scroll.
                fragment.adapter.items.indexOfLast { item ->
                    item.faceConfig().groupBid == "body811" || item.faceConfig().groupBid == "body811300"
                }.takeIf { it != -1 }?.let { scrollTo ->
                    LogWrapper.d(
                        "FaceAdjustEffectFragment", "[showBodySlimParamBubbleTip]" +
                                " body slim scroll but not need show bubble"
                    )
                    // Posts the scroll on the list with a 1000 ms delay; if the view or list is
                    // missing, nothing is posted.
                    fragment.view?.findViewById<ObservableScrollRecyclerView>(R.id.ent_face_effect_beauty_list)?.postDelayed(
                        BodySlimScrollRunnable(
                            fragment,
                            scrollTo
                        ), 1000
                    )
                }
            }
            // Runs for every non-null value, whether or not a scroll was posted.
            bodySlimAllowScrollJob.element?.cancel()
        }
    }
}
