/*
 * Collects the given flow into a CollectWhenStartedCollector bound to this fragment, suspending
 * until collection ends.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.flow.Flow

internal suspend fun <T> BeautyEffectViewPageFragment.collectWhenStartedFlow(
        flow: Flow<T>
) {
    flow.collect(
            CollectWhenStartedCollector(this@collectWhenStartedFlow)
    )
}
