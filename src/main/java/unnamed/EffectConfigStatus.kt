/*
 * Where the beauty effect config stands: not started, loading, or loaded with the readiness of
 * each effect type; it is usable (isEnable) once every type it holds is ready.
 */
package unnamed

import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState

sealed class EffectConfigStatus {
    object Initial : EffectConfigStatus()

    object Loading : EffectConfigStatus()

    open class Loaded(val states: Map<EffectType2, BeautyDataReadyState>) : EffectConfigStatus() {
        override fun toString() = "Loaded($states)"
    }

    /** A snapshot of the readiness of every type tracked so far. */
    class Result(states: Map<EffectType2, BeautyDataReadyState>) : Loaded(states)

    /** The config fetch has ended, with or without success. */
    val isFinished: Boolean get() = this is Loaded

    fun isEnable() = this is Loaded && states.values.all { it == BeautyDataReadyState.BeautyDataReadyResult.Readied }

    companion object {
        @JvmField val Init: EffectConfigStatus = Initial
    }
}
