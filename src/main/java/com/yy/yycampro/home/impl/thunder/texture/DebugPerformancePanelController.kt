/*
 * Frame stamps kept by the capture callback in 128 slots (frame index masked with 0x7f), so the
 * draw of the same frame can tell whether it came from the camera.
 */
package com.yy.yycampro.home.impl.thunder.texture

import java.util.concurrent.atomic.AtomicReferenceArray

class DebugPerformancePanelController {
    class FrameStamp(val frameIndex: Long, val cameraFlag: Boolean)

    val stamps = AtomicReferenceArray<FrameStamp?>(128)
}
