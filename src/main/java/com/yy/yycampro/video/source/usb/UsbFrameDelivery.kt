/*
 * Converts each UVC callback frame into an NV21 byte array taken from a shared pool and offers it
 * to the renderer, counting every outcome in the shared stats. deliverFrameTimed wraps
 * deliverFrame under this instance's monitor and records wall time. The owner clears enabled under
 * that same monitor, so once it drops, every later frame is rejected. Buffers are reused from the
 * free list or newly allocated up to capacity, and they go back to the pool either through the
 * frame's close action or directly on failure. Output timestamps are forced to be strictly
 * increasing.
 */
package com.yy.yycampro.video.source.usb

import com.yy.yycampro.video.api.VideoColorMatrix
import com.yy.yycampro.video.api.VideoColorRange
import com.yy.yycampro.video.api.VideoPixelFormat
import com.yy.yycampro.video.api.VideoTimeDomain

import java.nio.ByteBuffer

import unnamed.FrameIdentity
import unnamed.MonotonicClock
import unnamed.UsbCaptureFormat
import unnamed.UsbStats
import unnamed.VideoFrame
import unnamed.VideoRenderer
import unnamed.FrameBufferPool
import unnamed.FrameConverter

/**
 * USB 帧投递器：把 UVC 回调帧转换为 NV21 并投递给渲染端。
 *
 * 追踪最后一帧时间戳，确保输出时间戳严格递增。
 */
internal class UsbFrameDelivery(
    private val source: VideoRenderer,
    private val config: UsbCaptureFormat,
    private val pool: FrameBufferPool,
    private val colorMatrix: VideoColorMatrix,
    private val colorRange: VideoColorRange,
    private val stats: UsbStats
) {
    private val clock = MonotonicClock.DEFAULT
    /**
     * Read before conversion, so the raw timestamp reflects when the callback arrived rather than
     * when conversion finished.
     */
    private val timeSource: () -> Long = { System.nanoTime() }
    private val converter = FrameConverter(colorMatrix, colorRange)

    /** 停止后置 false，后续回调丢弃 */
    var enabled = true

    /** 单调时间戳不变量：输出时间戳严格 > lastTimestamp */
    private var lastTimestamp = Long.MIN_VALUE

    /**
     * 投递一帧。成功入队返回 true，丢弃返回 false。
     *
     * 转换或投递出错时计数、归还缓冲区并重新抛出异常。
     */
    fun deliverFrame(width: Int, height: Int, buffer: ByteBuffer): Boolean {
        // A disabled delivery still counts the frame, but only as rejected.
        if (!enabled) {
            stats.rejectedFrames.incrementAndGet()
            return false
        }
        // Duplicate gives the converter its own position and limit, so the caller's buffer cursor
        // is left unchanged.
        val input = buffer.duplicate()
        // out and oh are the configured output size, while width and height are the size the
        // callback reports.
        val out = config.width; val oh = config.height
        if (!FrameConverter.canConvert(out, oh, width, height, input)) {
            stats.formatRejected.incrementAndGet()
            stats.rejectedFrames.incrementAndGet()
            return false
        }
        // 从池中取空闲缓冲区；池已关闭或已达容量上限时返回 null
        val data = synchronized(pool) {
            // The pool's monitor is held so that the closed flag, the free list and the allocation
            // count are read and changed together.
            if (pool.closed) null
            else if (pool.freeBuffers.isNotEmpty()) {
                pool.freeBuffers.removeFirst().also { pool.tracker.borrowedBuffers.incrementAndGet() }
            } else if (pool.pendingReturns != pool.capacity) {
                pool.pendingReturns++
                pool.tracker.borrowedBuffers.incrementAndGet()
                ByteArray(pool.frameSize)
            } else null
        }
        // A closed pool and a pool at capacity are both counted as poolExhausted.
        if (data == null) {
            stats.poolExhausted.incrementAndGet()
            stats.rejectedFrames.incrementAndGet()
            return false
        }
        // frame is declared outside the try so the catch block can tell whether the buffer is
        // already owned by a frame.
        var frame: VideoFrame? = null
        try {
            val timestamp = timeSource()
            converter.convert(input, config.width, config.height, width, height, data)
            // If the clock does not advance, the value is bumped. For example, with last = 1000
            // and a raw value of 1000 or 990, t becomes 1001.
            val t = if (timestamp > lastTimestamp) timestamp else lastTimestamp + 1L
            lastTimestamp = t
            // The identity carries both the adjusted t and the raw timestamp.
            val identity = FrameIdentity(source.token, clock.now(), t, VideoTimeDomain.MONOTONIC, timestamp)
            // On the success path the buffer is not recycled here. It returns to the pool only
            // through this close action.
            frame = VideoFrame(identity, config.width, config.height,
                VideoPixelFormat.NV21, data, colorMatrix, colorRange) { pool.recycle(data) }
            val accepted = source.offerFrame(frame)
            if (accepted) stats.acceptedFrames.incrementAndGet() else stats.rejectedFrames.incrementAndGet()
            return accepted
        } catch (e: Throwable) {
            stats.rejectedFrames.incrementAndGet()
            stats.callbackErrors.incrementAndGet()
            // If the frame exists, closing it recycles the buffer. Otherwise the buffer is
            // recycled directly, so the buffer goes back through only one of the two paths.
            frame?.close() ?: pool.recycle(data)
            // The exception is rethrown after counting. deliverFrameTimed still records its timing
            // in its finally block.
            throw e
        }
    }

    /**
     * 投递耗时采样：NV21 转换 + 投递。
     * 成功、丢弃、异常三路径都记录。
     */
    @Synchronized
    fun deliverFrameTimed(width: Int, height: Int, buffer: ByteBuffer): Boolean {
        val start = System.nanoTime()
        // Counted on every call, including disabled and rejected ones.
        stats.processedInputs.incrementAndGet()
        try {
            return deliverFrame(width, height, buffer)
        } finally {
            val end = System.nanoTime()
            // Records the duration together with the end time, so all three outcomes are sampled.
            stats.submitWall.record(end - start, end)
        }
    }
}
