/*
 * Switches the fragment between the new and legacy beauty item flows each time a Boolean arrives.
 * Every value first cancels collectJob and every job in collectJobs, then empties that list. It
 * then launches exactly one new collection in the fragment's lifecycle scope. That collection runs
 * only while the lifecycle is at least STARTED.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.newui.utils.lifecycleScopeOf
import com.yy.yycampro.home.main.beauty.user.BeautyLogger

// Cancels the running collections and starts collecting the flow matching the switch
class FaceAdjustStateCollector(private val fragment: FaceAdjustEffectFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        BeautyLogger.logValue("[switchNewBeautyStateFlow] switch:", "FaceAdjustEffectFragment", value)
        fragment.collectJob?.cancel()
        fragment.collectJobs.forEach { it.cancel() }
        fragment.collectJobs.clear()
        // True collects newBeautyFlow and false collects legacyBeautyFlow. A missing view model or
        // flow leaves collectJob null, so no collection runs.
        if (value) {
            fragment.collectJob = fragment.getFaceViewModel()
                ?.newBeautyFlow
                ?.let { flow -> lifecycleScopeOf(fragment).launchWhenStarted { flow.collectNewBeautyItems(fragment) } }
        } else {
            fragment.collectJob = fragment.getFaceViewModel()
                ?.legacyBeautyFlow
                ?.let { flow -> lifecycleScopeOf(fragment).launchWhenStarted { flow.collectLegacyBeautyItems(fragment) } }
        }
    }
}
