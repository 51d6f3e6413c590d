/*
 * Keeps at most one job per collector for the latest opacity state flow. Each emission logs
 * whether the flow is null, then cancels the job held in ref. For a non-null flow it launches a
 * new job that runs once the fragment is started.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import com.yy.yycampro.home.main.beauty.user.BeautyLogger
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.jvm.internal.Ref
import tv.athena.live.beauty.ui.newui.utils.fragmentScope

internal class OpacityTopicJobCollector(
    private val ref: Ref.ObjectRef<Job?>,
    private val fragment: FaceAdjustEffectFragment
) : FlowCollector<MutableStateFlow<*>?> {
    override suspend fun emit(value: MutableStateFlow<*>?) {
        BeautyLogger.log(
            StringBuilder("[setFaceTopicList]opacityTopic.value==null:"),
            value == null,
            "FaceAdjustEffectFragment"
        )
        // Cancelling before reassigning stops the previous flow's collector, so a null emission
        // leaves nothing running.
        ref.element?.cancel()
        ref.element = value?.let {
            // If launchWhenStarted returns null, ref becomes null and nothing is added to
            // collectJobs.
            fragmentScope(fragment).launchWhenStarted(OpacityFlowLauncher54(it, fragment))
                ?.also { job -> fragment.collectJobs.add(job) }
        }
    }

}
