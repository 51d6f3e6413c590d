/*
 * Passes each emitted map of pending flows to a PendingFlowsCollector for the fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.Flow

suspend fun Flow<Map<String, Flow<*>>?>.collectPendingFlows(
    fragment: FaceAdjustEffectFragment
) {
    collect(PendingFlowsCollector(fragment))
}
