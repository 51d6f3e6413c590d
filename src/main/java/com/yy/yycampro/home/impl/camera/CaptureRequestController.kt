/*
 * Compares a capture request with the framework's current capture configuration and asks the
 * configurator to reconfigure only when they differ. Sizes are normalized to short side and long
 * side, then swapped for landscape orientations. CaptureRequest2 is the value compared, carrying
 * parameters and a fallback bitrate.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.camera.api.CameraCaptureOrientation
import unnamed.CaptureApplier
import unnamed.CaptureConfig
import unnamed.CaptureConfigurator
import unnamed.CaptureParameters
import unnamed.FrameworkStateHolder
import unnamed.FrameworkStateSource

class CaptureRequestController(
    stateHolder: FrameworkStateHolder,
    val configure: CaptureConfigurator,
    val applier: CaptureApplier,
) {
    var pendingRequest: CaptureRequest2? = null
    var appliedRequest: CaptureRequest2? = null
    var busy = false
    val stateFlow: FrameworkStateSource = stateHolder
    val lock = Any()

    /**
     * Returns -2 when the framework is not ready, 0 when the capture configuration already
     * matches, otherwise the configurator's result (or -1 when it returns none).
     */
    fun dispatch(request: CaptureRequest2): Int {
        val stateSource = stateFlow
        if (!stateSource.status().ready) {
            return -2
        }
        val params = request.parameters
        val requestedWidth = params.width
        val fps = params.fps
        val requestedHeight = params.height
        // Example: 720x1280 in LANDSCAPE gives w=720 and h=1280 with rotate true, so the expected
        // config is 1280x720; the configurator still gets w and h unswapped, plus the rotate flag.
        val w = java.lang.Math.min(requestedWidth, requestedHeight)
        val h = java.lang.Math.max(requestedWidth, requestedHeight)
        val rotate = params.orientation == CameraCaptureOrientation.LANDSCAPE || params.orientation == CameraCaptureOrientation.LANDSCAPE_UPSIDE_DOWN
        val state = stateSource.state.value
        // The current config's bitrate wins, so the fallback is used only when no config exists
        // yet.
        val bitrate = state.config?.bitrate ?: request.fallbackBitrate
        val expectedWidth = if (rotate) h else w
        val expectedHeight = if (rotate) w else h
        val expectedConfig = CaptureConfig(expectedWidth, expectedHeight, fps, bitrate)
        // A recorded error forces reconfiguration even when the config already matches.
        if (state.config == expectedConfig && state.error == null) {
            return 0
        }
        return configure.invoke(rotate, w, h, fps, bitrate) ?: -1
    }

    data class CaptureRequest2(
        val parameters: CaptureParameters,
        val fallbackBitrate: Int,
    ) {
        override fun equals(other: Any?): Boolean {
            return if (this === other) {
                true
            } else if (other is CaptureRequest2) {
                if (parameters == other.parameters && fallbackBitrate == other.fallbackBitrate) true else false
            } else {
                false
            }
        }

        override fun hashCode(): Int {
            // Same hash as a data class over these two fields: parameters hash times 31 plus the
            // bitrate.
            val result = parameters.hashCode() * 31
            return fallbackBitrate.hashCode() + result
        }

        override fun toString(): String {
            return "Request(parameters=$parameters, fallbackBitrate=$fallbackBitrate)"
        }
    }
}
