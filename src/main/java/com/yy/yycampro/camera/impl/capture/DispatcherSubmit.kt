/*
 * Adapts a renderer as a frame sink: each frame goes to offerFrame, and its boolean result is
 * returned unchanged.
 */
package com.yy.yycampro.camera.impl.capture

import unnamed.VideoFrame
import unnamed.VideoRenderer

/**
 * Submits pixel frames to a VideoRenderer.
 */
internal class DispatcherSubmit(private val rawOffer: VideoRenderer) :
    (VideoFrame) -> Boolean {

    override fun invoke(frame: VideoFrame): Boolean =
        rawOffer.offerFrame(frame)
}
