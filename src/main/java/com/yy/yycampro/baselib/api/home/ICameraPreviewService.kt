/*
 * Camera preview for other modules: create and bind a preview view, start, stop and release the
 * preview, switch between front and back cameras and grab the current frame.
 */
package com.yy.yycampro.baselib.api.home

import android.content.Context
import android.graphics.Bitmap
import android.view.View

interface ICameraPreviewService {
    fun createPreviewView(context: Context): View
    fun bindPreviewView(view: View?)
    fun startPreview()
    fun stopPreview()
    fun releasePreview()
    fun switchCamera()
    fun getPreviewView(): View?
    fun isFrontCamera(): Boolean
    fun getCurrentFrameBitmap(): Bitmap?
    fun getCurrentFrameBitmap(width: Int, height: Int): Bitmap?
}
