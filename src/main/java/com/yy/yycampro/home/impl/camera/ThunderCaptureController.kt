/*
 * Holds the capture engine, scheduler and format registry, together with the current capture
 * format, the pending reconfigure request and the time of the last change. hasPending reads the
 * pending request under the controller's monitor, and a failed switch is reported through
 * SwitchFailureHandler.
 */
package com.yy.yycampro.home.impl.camera

import unnamed.CaptureEngine
import unnamed.CaptureFormat
import unnamed.CaptureFormatRegistry
import unnamed.CaptureScheduler

/** Tracks the camera switch request that is currently in progress. */
class ThunderCaptureController(
    val engine: CaptureEngine,
    val scheduler: CaptureScheduler,
    val formats: CaptureFormatRegistry,
    val switchListener: SwitchFailureHandler
) {
    /**
     * Marker interface with no members, implemented by SwitchFailureHandler.
     */
    interface SwitchListener

    class ReconfigureRequest(
        val targetFront: Boolean,
        var reconfigurePending: Boolean,
        val requestId: Long,
        var elapsedMs: Long
    ) {
        /**
         * Equality covers all four fields, including the mutable reconfigurePending and elapsedMs,
         * so changing either one changes equals and hashCode; a request used as a map or set key
         * must not be changed.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ReconfigureRequest) return false
            if (requestId != other.requestId) return false
            if (targetFront != other.targetFront) return false
            if (reconfigurePending != other.reconfigurePending) return false
            return elapsedMs == other.elapsedMs
        }

        override fun hashCode(): Int {
            var result = requestId.hashCode()
            result = result * 31 + targetFront.hashCode()
            result = result * 31 + reconfigurePending.hashCode()
            return result * 31 + elapsedMs.hashCode()
        }

        override fun toString(): String {
            return "Request(id=$requestId, targetFront=$targetFront, reconfigurePending=$reconfigurePending, elapsedMs=$elapsedMs)"
        }
    }

    var current: CaptureFormat? = null
    var pending: ReconfigureRequest? = null
    var lastChangeMs = 0L

    /**
     * Uses the controller instance's monitor, so writers of pending must lock the same object for
     * this read to see their updates.
     */
    @Synchronized fun hasPending(): Boolean = pending != null

    companion object
}
