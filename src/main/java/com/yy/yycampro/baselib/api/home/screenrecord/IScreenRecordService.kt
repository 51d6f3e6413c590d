/*
 * Declares the screen-recording contract: capture starts from an activity result code and data
 * Intent, stops either directly or through a future, and can be tuned by fps, canvas size, capture
 * size, orientation, single-app mode and a privacy-mode bitmap. Config and state are exposed as
 * MutableStateFlow, so holders can both observe and write them.
 */
package com.yy.yycampro.baselib.api.home.screenrecord

import android.content.Intent
import android.graphics.Bitmap
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.ScreenRecordConfig

interface IScreenRecordService {

    val screenRecordConfig: MutableStateFlow<ScreenRecordConfig>
    val screenRecordState: MutableStateFlow<Int>

    fun startScreenCapture(resultCode: Int, resultData: Intent)

    fun stopScreenCapture()

    /**
     * Counterpart of stopScreenCapture that returns a future, which completes with Unit.
     */
    fun stopScreenCaptureAsync(): CompletableFuture<Unit>

    fun currentScreenCaptureRun(): ScreenCaptureRun?

    fun startScreenCaptureRun(resultCode: Int, resultData: Intent): ScreenCaptureRun

    fun updateFps(fps: Int)

    fun updateCanvasSize(width: Int, height: Int)

    fun updateCaptureSize(width: Int, height: Int)

    fun updateOrientationConfig(
        isLandscape: Boolean,
        canvasWidth: Int,
        canvasHeight: Int,
        captureWidth: Int,
        captureHeight: Int
    )

    // 横竖屏状态 true 是横屏 false 是竖屏
    fun setScreenRecordLandscape(landscape: Boolean)

    fun isScreenRecordLandscape(): Boolean

    // 设置录屏状态
    fun setScreenRecordState(recordState: Int)

    // 设置是否录制单个App
    fun setRecordSignalApp(isSignalApp : Boolean)

    fun isRecordSingleApp(): Boolean

    fun setPrivacyModeBitmap(bitmap: Bitmap?)

    fun clearPrivacyModeBitmap()

    /**
     * The values that screenRecordState holds and that setScreenRecordState accepts.
     */
    companion object {
        const val STATE_INIT = 0
        const val STATE_RECORD_ING = 1
        const val STATE_RECORD_CONNECTED = 2
        const val STATE_RECORD_END = 10
        const val STATE_STOPPING = 11      // 正在停止中
    }
}
