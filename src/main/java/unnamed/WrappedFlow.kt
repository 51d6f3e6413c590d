/*
 * Exposes a MutableStateFlow as a Flow of EntryInfo: collecting it collects the upstream state
 * flow through a PromotionStateCollector that wraps the downstream collector.
 */
package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

import tv.athena.live.beauty.component.common.promotion.PromotionStateCollector

class WrappedFlow(
    @JvmField val upstream: MutableStateFlow<*>
): kotlinx.coroutines.flow.Flow<EntryInfo> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<EntryInfo>) {
        upstream.collect(
            PromotionStateCollector(
                collector
            )
        )
    }
}
