/*
 * Passes SurfaceTexture frame notifications to a shared render target. Every callback raises the
 * target's frame-available flag, and the first callback for that target also writes an info log
 * with the overlay state and texture id.
 */
package com.yy.yycampro.home.impl.thunder.texture.processor;

import android.graphics.SurfaceTexture;

import tv.athena.klog.api.KLog;

import unnamed.VideoOverlayState;

/**
 * Marks a new frame as available on the render target when the SurfaceTexture delivers one, and logs the first callback.
 *
 * SurfaceTexture 有新帧时标记渲染目标的帧可用，并记录首次回调日志。
 */
public final class VideoOverlayFrameListener implements SurfaceTexture.OnFrameAvailableListener {
    private final VideoOverlayProcessor.StreamRenderTarget state;
    private final VideoOverlayState overlayInfo;

    /**
     * @param state render target state 渲染目标状态
     */
    public VideoOverlayFrameListener(VideoOverlayProcessor.StreamRenderTarget state, VideoOverlayProcessor processor, VideoOverlayState overlayInfo) {
        this.state = state;
        this.overlayInfo = overlayInfo;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The logged flag lives on the render target, not the listener, so the log fires once per
        // target.
        if (!state.frameCallbackLogged) {
            state.frameCallbackLogged = true;
            KLog.i(
                    "VideoOverlayProcessor",
                    "onFrameAvailable first callback "+ VideoOverlayProcessor.describeState(overlayInfo)+ " textureId=" + state.textureId);
        }
        // This is set on every callback, so several frames arriving before anything resets it
        // leave a single true mark.
        state.frameAvailable.set(true);
    }
}
