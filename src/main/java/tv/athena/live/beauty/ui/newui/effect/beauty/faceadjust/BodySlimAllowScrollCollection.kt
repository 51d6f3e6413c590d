/*
 * Collects the host bubble tip state's allow-scroll flow with a BodySlimAllowScrollCollector,
 * which cancels the given job on each non-null value.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job

/**
 * 收集体型是否允许滚动的状态
 */
internal suspend fun FaceAdjustEffectFragment.collectBodySlimAllowScroll(
    bodySlimAllowScrollJob: Ref.ObjectRef<Job?>
) {
    // If any link in this chain is null, nothing is collected and the call returns at once.
    faceViewModel?.host?.beauty?.bubbleTipState()?.allowScrollFlow?.collect(
        BodySlimAllowScrollCollector(
            bodySlimAllowScrollJob, this@collectBodySlimAllowScroll
        )
    )
}
