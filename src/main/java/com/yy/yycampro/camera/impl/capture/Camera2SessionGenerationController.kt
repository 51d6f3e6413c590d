/*
 * Numbers the capture sessions of one camera source. Each rebuild opens a new generation; a
 * session callback acts only while its generation is the current one, moving it from CONFIGURING
 * to CONFIGURED when the session is published and to ACTIVE on its first capture result.
 */
package com.yy.yycampro.camera.impl.capture

import android.hardware.camera2.CameraCaptureSession

class Camera2SessionGenerationController {

    enum class State {
        IDLE,
        CONFIGURING,
        CONFIGURED,
        ACTIVE,
        CLOSED
    }

    @Volatile
    var currentGeneration: Int = 0

    @Volatile
    var session: CameraCaptureSession? = null

    @Volatile
    var state: State = State.IDLE

    /**
     * The capture callback reads the generation and the session as `generation` and `handle`.
     */
    val generation: Int get() = currentGeneration
    val handle: CameraCaptureSession? get() = session

    /**
     * Opens the next generation; the session of the previous one no longer counts as current.
     */
    @Synchronized
    fun openGeneration(): Int {
        currentGeneration += 1
        session = null
        state = State.CONFIGURING
        return currentGeneration
    }

    /**
     * True while [gen] is the current generation and, when a session is given, it is the one
     * published for it.
     */
    @Synchronized
    fun isCurrent(captureSession: CameraCaptureSession?, gen: Int): Boolean {
        if (gen != currentGeneration || state == State.CLOSED) return false
        return captureSession == null || session == null || captureSession == session
    }

    /**
     * The repeating request of [captureSession] was stopped (capture paused): an ACTIVE generation
     * drops back to CONFIGURED, so the first result after a resume marks it ACTIVE again.
     */
    @Synchronized
    fun onRepeatingStopped(captureSession: CameraCaptureSession) {
        if (captureSession == session && state == State.ACTIVE) state = State.CONFIGURED
    }

    /**
     * A repeating request is about to be issued again on the current session (capture resumed);
     * the generation counts as CONFIGURED until its next capture result.
     */
    @Synchronized
    fun onRepeatingResumed() {
        if (session != null && state == State.ACTIVE) state = State.CONFIGURED
    }

    @Synchronized
    fun closeGeneration(gen: Int) {
        if (gen != currentGeneration) return
        session = null
        state = State.CLOSED
    }
}
