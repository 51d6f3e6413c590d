/*
 * Exposes the screen-record canvas controls at baselib level: a fixed canvas size, its background
 * as a color or bitmap or cleared, a size query, and a replacement video path for capture. The
 * setters report their result as a Boolean, while setCaptureReplaceVideo returns an Int.
 */
package com.yy.yycampro.baselib.api.thunder

import android.graphics.Bitmap
import unnamed.ScreenRecordCanvasConfig

/**
 * Public Thunder API - accessible from :baselib level
 */
interface IPublicThunderApi {

    fun setScreenRecordFixedCanvasSize(width: Int, height: Int): Boolean

    fun clearScreenRecordFixedCanvasBackground(): Boolean

    /**
     *  实时更新固定比例模式背景色
     */
    fun setScreenRecordFixedCanvasBackgroundColor(backgroundColor: Int): Boolean

    /**
     * Background: Set canvasBitmap
     *
     * @param backgroundBitmap Background bitmap of canvasSize
     */
    fun setScreenRecordFixedCanvasBackgroundBitmap(backgroundBitmap: Bitmap?): Boolean

    fun getScreenRecordFixedCanvasSize(): ScreenRecordCanvasConfig

    fun setCaptureReplaceVideo(filePath: String?): Int

}
