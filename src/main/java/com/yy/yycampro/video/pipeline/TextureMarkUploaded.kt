/*
 * A callback that runs the texture's onRelease at most once, guarded by the atomic released flag.
 */
package com.yy.yycampro.video.pipeline

import unnamed.PixelTexture

private class TextureMarkUploaded(
    private val receiver: PixelTexture,
) : (() -> Unit) {
    private fun markUploaded() {
        if (receiver.released.compareAndSet(false, true)) receiver.onRelease()
    }

    override fun invoke() {
        markUploaded()
    }
}
