/*
 * Restarts pending-flow collection on each emission. All jobs in the fragment's pendingJobs are
 * cancelled and the list is cleared. Then one job is launched per map entry, and each runs once
 * the fragment is started.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.newui.utils.fragmentScope

internal class PendingFlowsCollector(
    private val fragment: FaceAdjustEffectFragment
) : FlowCollector<Map<String, Flow<*>>?> {
    override suspend fun emit(value: Map<String, Flow<*>>?) {
        // A null or empty map leaves pendingJobs empty.
        fragment.pendingJobs.forEach { it.cancel() }
        fragment.pendingJobs.clear()
        // Map keys are ignored, and only each entry's flow is launched.
        value?.entries?.forEach { pendingFlowMap ->
            val pendingFlow = pendingFlowMap.value
            fragmentScope(fragment).launchWhenStarted(PendingFlowLauncher60(pendingFlow, fragment))
                .also {
                    fragment.pendingJobs.add(it)
                    // collectJobs is not cleared here, so it keeps the jobs cancelled above.
                    fragment.collectJobs.add(it)
                }
        }
    }
}
