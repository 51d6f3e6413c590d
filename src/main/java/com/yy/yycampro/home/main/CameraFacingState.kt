/*
 * The camera facing the home screen shows, and the switch request still waiting for the camera's
 * answer. Callers read and write both while holding this object's monitor.
 */
package com.yy.yycampro.home.main

import kotlinx.coroutines.flow.MutableStateFlow

class CameraFacingState(front: Boolean) {

    /** One switch asked for by the UI: the side wanted and the side it started from. */
    class CameraSwitchRequest(val toFront: Boolean, val from: String)

    val frontCamera = MutableStateFlow(front)

    @JvmField
    var pendingSwitch: CameraSwitchRequest? = null

    fun setState(front: Boolean) {
        frontCamera.value = front
    }

    /**
     * Ends request if it is still the pending one, recording the facing the camera reports.
     * Returns false when a switch event already took it.
     */
    @Synchronized
    fun finishSwitch(request: CameraSwitchRequest?, actualFront: Boolean): Boolean {
        if (request == null || pendingSwitch !== request) return false
        pendingSwitch = null
        frontCamera.value = actualFront
        return true
    }
}
