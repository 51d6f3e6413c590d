/*
 * Provides a cold Flow over a state flow in which every collection passes the values through a
 * PartLightFilterCollector (only part-light edit items get through) before they reach the caller.
 */
package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.ui.business.effect.render.PartLightFilterCollector

/** 用 PartLightFilterCollector 包装下游 collector 后收集源 state flow */
class PartLightFilterFlow<T>(
  private val source: StateFlow<T>
) : Flow<T> {
  /**
   * StateFlow collection never completes, so this suspends until the collecting coroutine is
   * cancelled.
   */
  override suspend fun collect(collector: FlowCollector<T>) {
    source.collect(PartLightFilterCollector(collector))
  }
}
