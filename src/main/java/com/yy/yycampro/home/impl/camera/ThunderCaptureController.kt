/*
 * Holds the switch scheduler, the readiness probe for the target facing and the capture-format
 * recovery call, together with the pending switch request, its retry task and the request
 * sequence. hasPending reads the pending request under the controller's monitor, and a failed
 * switch is reported through SwitchFailureHandler.
 */
package com.yy.yycampro.home.impl.camera

import unnamed.Cancelable
import unnamed.HandlerScheduler

/** Tracks the camera switch request that is currently in progress. */
class ThunderCaptureController(
    @JvmField val scheduler: HandlerScheduler,
    /** True once the camera is open on the requested facing. */
    @JvmField val isFacingReady: (Boolean) -> Boolean,
    /** Applies the capture format that was pending when the switch started; 0 on success. */
    @JvmField val queryResult: () -> Int,
    @JvmField val switchCallback: SwitchFailureHandler
) {
    /**
     * Marker interface with no members, implemented by SwitchFailureHandler.
     */
    interface SwitchListener

    class ReconfigureRequest(
        @JvmField val targetFront: Boolean,
        @JvmField var awaitResult: Boolean,
        @JvmField val id: Long,
        @JvmField var elapsedMs: Long
    ) {
        /**
         * Equality covers all four fields, including the mutable awaitResult and elapsedMs,
         * so changing either one changes equals and hashCode; a request used as a map or set key
         * must not be changed.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ReconfigureRequest) return false
            if (id != other.id) return false
            if (targetFront != other.targetFront) return false
            if (awaitResult != other.awaitResult) return false
            return elapsedMs == other.elapsedMs
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = result * 31 + targetFront.hashCode()
            result = result * 31 + awaitResult.hashCode()
            return result * 31 + elapsedMs.hashCode()
        }

        override fun toString(): String {
            return "Request(id=$id, targetFront=$targetFront, awaitResult=$awaitResult, elapsedMs=$elapsedMs)"
        }
    }

    @JvmField var pending: ReconfigureRequest? = null
    @JvmField var retryHandle: Cancelable? = null
    var switchSequence = 0L

    /**
     * Uses the controller instance's monitor, so writers of pending must lock the same object for
     * this read to see their updates.
     */
    @Synchronized fun hasPending(): Boolean = pending != null

    companion object
}
