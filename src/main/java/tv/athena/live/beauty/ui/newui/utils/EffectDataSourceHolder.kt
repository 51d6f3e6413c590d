package tv.athena.live.beauty.ui.newui.utils

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import unnamed.BeautyEngineApi

/**
 * Keeps the last slider values of the filter and style effects, keyed by effect id, for one user
 * session of the beauty engine; they come back when an effect is chosen again.
 */
class EffectDataSourceHolder(val scope: CoroutineScope, val store: BeautyEngineApi) {
    private val values = ConcurrentHashMap<String, FilterStyleParam>()

    fun put(key: String, param: FilterStyleParam) {
        values[key] = param
    }

    fun getCachedValue(key: String): FilterStyleParam? = values[key]
}
