/*
 * Tracks a camera format reconfiguration. The current stage info is held in an atomic reference
 * and the start time in an atomic long, and elapsed time is measured against the boot-time clock.
 */
package com.yy.yycampro.camera.impl.capture

import android.os.SystemClock
import com.yy.yycampro.camera.api.CameraFormatReconfigureStage
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlin.ranges.coerceAtLeast
import unnamed.CameraFormatReconfigureDebugInfo

class CameraFormatReconfigureDiagnostics {
    val clock: () -> Long = { SystemClock.elapsedRealtime() }
    private val generation = AtomicLong(0L)
    val startTime = AtomicLong(0L)
    val state = AtomicReference(
        CameraFormatReconfigureDebugInfo(
            CameraFormatReconfigureStage.IDLE,
            0L,
            null,
        )
    )

    fun elapsed(): Long {
        // Clamped at zero: a clock of 5000 with a start of 4200 gives 800, while a start of 6000
        // gives 0.
        return (clock() - startTime.get()).coerceAtLeast(0L)
    }

    companion object {
        @JvmStatic
        fun isReconfiguring(stage: CameraFormatReconfigureStage): Boolean {
            // True only for the four in-progress stages; IDLE and any other stage give false.
            return stage == CameraFormatReconfigureStage.QUEUED
                || stage == CameraFormatReconfigureStage.REBUILDING_OUTPUTS
                || stage == CameraFormatReconfigureStage.WAITING_SESSION_CONFIGURATION
                || stage == CameraFormatReconfigureStage.WAITING_FIRST_FRAME
        }
    }
}
