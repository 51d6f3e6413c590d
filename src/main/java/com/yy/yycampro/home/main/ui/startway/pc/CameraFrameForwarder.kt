/*
 * Passes each encoded camera frame to the holder's callback, but only while the presenter and
 * scope predicates both return true and a lease on the page can be acquired. The checks run once
 * before acquiring and again under the lease, so a page that is released or asked to exit in
 * between gets no frame.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import com.pelmezo.livesdk.video.ICameraEncodedFrameObserver
import unnamed.StartWayPageHolder

/**
 * 摄像头编码帧转发器：持有租约期间把帧交给回调
 */
internal class CameraFrameForwarder(
    private val frameSender: StartWayPageHolder<*>
) : ICameraEncodedFrameObserver() {

    override fun onCameraEncodedFrame(data: ByteArray?, len: Int) {
        val sender = frameSender
        if (data == null) return
        // Checked before acquire so a frame that will be rejected anyway costs no lease.
        if (!sender.presenter.invoke()) return
        if (sender.scope.invoke() != true) return
        var lease: AutoCloseable
        try {
            // acquire throws IllegalStateException once the page is released; that frame is then
            // dropped.
            lease = sender.page.acquire()
        } catch (_: IllegalStateException) {
            return
        }
        lease.use {
            // Re-checked because these conditions can change while the lease is being acquired.
            if (!sender.presenter.invoke()) return@use
            if (sender.scope.invoke() != true) return@use
            if (sender.page.exitRequested) return@use
            sender.callback.invoke(data, len)
        }
    }
}
