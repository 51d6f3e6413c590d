/*
 * Reads a whole GIF file into memory and picks a power-of-two downsampling factor from its header,
 * so decoded frames are never smaller than the target size. It then exposes the frames one at a
 * time as a FrameSource for FrameRateController. The constructor rejects empty or oversized files,
 * then builds a Glide StandardGifDecoder over the buffer with a provider that allocates fresh
 * bitmaps and arrays. next() returns each bitmap with its display delay, and release() clears the
 * decoder.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.anim

import android.graphics.Bitmap

import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.gifdecoder.GifHeaderParser
import com.bumptech.glide.gifdecoder.StandardGifDecoder

import java.io.File
import java.nio.ByteBuffer

import tv.athena.klog.api.KLog

/**
 * @Description: GIF 动效帧源
 */
class GifFrameSource(gif: File, targetWidth: Int, targetHeight: Int, maxFrameBytes: Long? = null) :
    FrameSource {
    private val frames: Int
    private val provider: BitmapProvider
    private val decoder: StandardGifDecoder

    init {
        val bytes = gif.length()
        // maxFrameBytes bounds the size of the whole file, and null means there is no upper limit.
        // A missing file reports length 0 and fails here as well.
        if (bytes <= 0 || (maxFrameBytes != null && bytes > maxFrameBytes)) {
            throw IllegalArgumentException("gif file size invalid: file=${gif.name}, bytes=${bytes}, max=${maxFrameBytes}")
        }
        val gifBuffer = gif.readBytes()
        // 自定义：获取 GIF 宽高，计算 sampleSize（2的幂）
        // setData(byte[]) wraps the buffer, and with no data marks the header as an open error.
        val gifHeaderParser = GifHeaderParser().apply {
            this.setData(gifBuffer)
        }
        val gifHeader = gifHeaderParser.parseHeader()
        val gifWidth = gifHeader.width
        val gifHeight = gifHeader.height
        var sampleSize = 1
        if (gifWidth > 0 && gifHeight > 0 && targetWidth > 0 && targetHeight > 0) {
            // The loop doubles while the image, halved once more, still covers the target in both
            // dimensions. For an 800x600 source and a 200x150 target, sampleSize goes 1 to 2 to 4
            // and stops at 8, since 800/8 = 100 < 200. Non-positive sizes keep sampleSize at 1.
            while (gifWidth / (sampleSize * 2) >= targetWidth && gifHeight / (sampleSize * 2) >= targetHeight) {
                sampleSize *= 2
            }
        }
        val bitmapProvider = BitmapProvider()
        this.provider = bitmapProvider
        // 按 sampleSize 下采样解码
        val decoder = StandardGifDecoder(bitmapProvider, gifHeader, ByteBuffer.wrap(gifBuffer), sampleSize)
        this.decoder = decoder
        frames = decoder.frameCount
        KLog.i(TAG,
            "init: file=${gif.name}, bytes=${gifBuffer.size}, src=${gifWidth}x${gifHeight}, target=${targetWidth}x${targetHeight}, sampleSize=$sampleSize, frameCount=$frames")
    }

    override fun getFrameCount(): Int {
        return frames
    }

    override fun next(): FrameSource.Frame? {
        // 启动前先校验
        if (frames <= 0) {
            KLog.w(TAG, "next: no frame to decode, frameCount=$frames")
            return null
        }
        val decoder = decoder
        decoder.advance()
        val bitmap = decoder.nextFrame
        // A null bitmap ends playback too, rather than being skipped.
        if (bitmap == null) {
            KLog.w(TAG, "next: decoder.nextFrame is null, frameIndex=${decoder.currentFrameIndex}")
            return null
        }
        // 帧间隔过小（<= 10ms）时按 100ms 处理
        val rawDelayMs = decoder.nextDelay
        // The controller adds this value to its timeline; for example, 0 or 10 becomes 100 ms,
        // while 40 stays 40 ms.
        val delay = if (rawDelayMs <= 10) {
            100L
        } else {
            rawDelayMs.toLong()
        }
        return FrameSource.Frame(bitmap, delay)
    }

    override fun release() {
        val frameCount = frames
        KLog.i(TAG, "release: clear decoder, frameCount=$frameCount")
        // The controller calls this from its finally block, after which this source should not be
        // used for further frames.
        decoder.clear()
    }

    /**
     * @Description: 解码器使用的 Bitmap 与数组提供者，不做复用
     */
    private class BitmapProvider : GifDecoder.BitmapProvider {
        override fun obtainByteArray(size: Int): ByteArray {
            return ByteArray(size)
        }

        override fun obtain(
            width: Int,
            height: Int,
            config: Bitmap.Config
        ): Bitmap {
            return Bitmap.createBitmap(width, height, config)
        }

        override fun obtainIntArray(size: Int): IntArray {
            return IntArray(size)
        }

        override fun release(bitmap: Bitmap) {
            // Only bitmaps handed back here are recycled, and only if they have not been recycled
            // already.
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        }

        override fun release(bytes: ByteArray) {
        }

        override fun release(ints: IntArray) {
        }
    }

    companion object {
        private val TAG = "GifFrameSource"
    }
}
