/*
 * Implements the capture surface sink with Android's PixelCopy. Copies are requested from a
 * Surface into a Bitmap, and their results come back through an adapter on a main-looper Handler.
 * It also allocates ARGB_8888 bitmaps and recycles the bitmaps handed to setPreviewBitmap.
 */
package com.yy.yycampro.camera.impl.capture

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.Surface

import unnamed.CaptureSurfaceSink
import unnamed.PixelCopyResultAdapter

/**
 * [unnamed.CaptureSurfaceSink] that copies surface pixels into bitmaps with PixelCopy.
 */
internal class PixelCopier : CaptureSurfaceSink {
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Requests a copy of [source] into [destination]; the result arrives on the main thread. */
    override fun drawToSurface(
        source: Surface,
        destination: Bitmap,
        listener: (Boolean) -> Unit
    ) {
        PixelCopy.request(
            source,
            destination,
            PixelCopyResultAdapter(listener),
            mainHandler
        )
    }

    /** Recycles the bitmap. */
    override fun setPreviewBitmap(bitmap: Bitmap) {
        // After this call the bitmap's pixels must not be used again.
        bitmap.recycle()
    }

    /** Allocates an ARGB_8888 bitmap of the requested size. */
    override fun createBitmap(width: Int, height: Int): Bitmap {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }
}
