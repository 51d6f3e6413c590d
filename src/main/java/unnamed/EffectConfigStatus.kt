/*
 * Where the beauty effect config stands: not started, loading, or loaded with the readiness of
 * each effect type; it is usable (isEnable) once loaded with no type failed: the Venus models and
 * the user config, which the service marks preparing at its start and on a user change and which
 * nothing checks, do not hold it back.
 */
package unnamed

import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState

sealed class EffectConfigStatus {
    object Initial : EffectConfigStatus()

    object Loading : EffectConfigStatus()

    open class Loaded(val states: Map<BeautyDataType, BeautyDataReadyState>) : EffectConfigStatus() {
        override fun toString() = "Loaded($states)"
    }

    /** A snapshot of the readiness of every type tracked so far. */
    class Result(states: Map<BeautyDataType, BeautyDataReadyState>) : Loaded(states)

    /** The config fetch has ended, with or without success. */
    val isFinished: Boolean get() = this is Loaded

    fun isEnable() = this is Loaded && states.values.none { it == BeautyDataReadyState.BeautyDataReadyResult.Failure }

    companion object {
        @JvmField val Init: EffectConfigStatus = Initial
    }
}
