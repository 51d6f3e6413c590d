/*
 * Holds the mutable state of a host-root replacement gate: a phase, whether an override is
 * attached, the permit currently issued and an opaque override handle, next to a bare lock object.
 * No code here changes these fields, so every transition lies with whoever writes them. The nested
 * results report an acquisition or replacement as accepted or applied, refused with a Refusal, or
 * failed with a Throwable.
 */
package com.yy.yycampro.home.impl.camera

internal class HostRootReplacementGate {

    enum class Phase { READY, CHECKING_OVERRIDE, REPLACING, EXIT_FAILED, INITIALIZATION_FAILED }
    /**
     * Completion has only the settled phases, without CHECKING_OVERRIDE or REPLACING.
     */
    enum class Completion { READY, EXIT_FAILED, INITIALIZATION_FAILED }
    enum class Refusal { ACTIVE_OVERRIDE, OVERRIDE_CHANGE_PENDING, ROOT_REPLACEMENT_PENDING, HOST_NOT_READY }

    data class Snapshot(
        val phase: Phase,
        val overrideAttached: Boolean,
        val overrideChangePending: Boolean,
    )

    sealed class AcquireResult {
        data class Accepted(val permit: Permit) : AcquireResult()
        data class Rejected(val reason: Refusal) : AcquireResult()
        data class Failed(val error: Throwable) : AcquireResult()
    }

    sealed class ReplacementOutcome {
        data class Applied(val code: Int) : ReplacementOutcome()
        data class Rejected(val reason: Refusal) : ReplacementOutcome()
        data class Failed(val error: Throwable) : ReplacementOutcome()
    }

    class Permit

    @JvmField
    val lock = Any()

    @JvmField
    var phase = Phase.READY

    @JvmField
    var overrideAttached = false

    @JvmField
    var permit: Permit? = null

    @JvmField
    var overrideHandle: Any? = null
}
