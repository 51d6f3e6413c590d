/*
 * Forwards to the wrapped collector only edit items whose effect type is "partiallyLight".
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlinx.coroutines.flow.FlowCollector
import unnamed.EditEffectItem

/**
 * @suppress
 */
class PartLightFilterCollector<T>(private val collector: FlowCollector<T>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A null value is dropped, since the safe call yields null and never matches.
        if ((value as EditEffectItem?)?.effectType == "partiallyLight") {
            collector.emit(value)
        }
    }

}
