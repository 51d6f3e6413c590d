/*
 * Passes downstream only values that, cast to EditEffectItem, have effectType
 * "faceList"; nulls are dropped.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlinx.coroutines.flow.FlowCollector
import unnamed.EditEffectItem

/**
 * @Description 过滤item
 */
class FaceListFilter<T>(private val downstream: FlowCollector<T>) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        if ((value as EditEffectItem?)?.effectType == "faceList") {
            downstream.emit(value)
        }
    }

}
