/*
 * Declares an observer that receives ThunderVideoFrame objects through onVideoFrame and can be
 * released.
 */
package com.yy.yycampro.home.main.ui.startway.ndi

import com.pelmezo.livesdk.video.ThunderVideoFrame

interface IBeautyVideoPixelBufferObserver {
    fun release()
    fun onVideoFrame(frame: ThunderVideoFrame)
}
