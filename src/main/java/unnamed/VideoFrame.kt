/*
 * Wraps a raw pixel buffer together with its size, format and colour parameters, and checks when
 * built that the buffer length matches the format. Closing the frame runs func and then onFinish
 * at most once, even across threads. The secondary constructors supply BT601 limited-range colour
 * and no extra close action when no callback is given.
 */
package unnamed

import com.yy.yycampro.video.api.VideoColorMatrix
import com.yy.yycampro.video.api.VideoColorRange
import com.yy.yycampro.video.api.VideoPixelFormat
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 视频帧
 */
class VideoFrame(
    val source: FrameIdentity,
    val width: Int,
    val height: Int,
    val format: VideoPixelFormat,
    val data: ByteArray,
    val matrix: VideoColorMatrix,
    val range: VideoColorRange,
    val owner: ValueHolder?,
    val func: () -> Any?,
    val onFinish: () -> Unit,
) : AutoCloseable {

    private val closed = AtomicBoolean()
    private val released = AtomicBoolean()

    init {
        require(width > 0 && height > 0) { "像素尺寸必须为正数" }
        if (format == VideoPixelFormat.NV21) require(width % 2 == 0 && height % 2 == 0)
        // NV21 needs 1.5 bytes per pixel and other formats need 4. For example, 640x480 needs
        // 460800 bytes as NV21 and 1228800 otherwise. The size is computed in Long so large frames
        // cannot overflow Int.
        val size = if (format == VideoPixelFormat.NV21) {
            width.toLong() * height * 3L / 2L
        } else {
            width.toLong() * height * 4
        }
        require(size == this.data.size.toLong()) {
            "像素缓冲大小与格式、尺寸不一致"
        }
    }

    /**
     * 调用func+onFinish 各自只执行一次
     */
    override fun close() {
        val j = onFinish
        // Only the first close goes on; later or concurrent calls return without running anything.
        if (!closed.compareAndSet(false, true)) return
        try {
            if (!released.compareAndSet(false, true)) return
            func()
        } finally {
            // onFinish runs even if func throws.
            j.invoke()
        }
    }

    constructor(
        p: FrameIdentity,
        i: Int,
        i2: Int,
        videoPixelFormat: VideoPixelFormat,
        byteBuffer: ByteArray,
        j: ValueHolder? = null,
        touchFrame: (() -> Any?)? = null,
        finish: () -> Unit
    ) : this(
        p, i, i2, videoPixelFormat, byteBuffer, VideoColorMatrix.BT601, VideoColorRange.LIMITED,
        owner = j,
        func = touchFrame ?: {},
        onFinish = finish,
    )

    constructor(
        p: FrameIdentity,
        i: Int,
        i2: Int,
        videoPixelFormat: VideoPixelFormat,
        bs: ByteArray,
        matrix: VideoColorMatrix,
        range: VideoColorRange,
        finish: () -> Unit
    ) : this(
        p, i, i2, videoPixelFormat, bs, matrix, range,
        owner = null,
        func = {},
        onFinish = finish,
    )

}
