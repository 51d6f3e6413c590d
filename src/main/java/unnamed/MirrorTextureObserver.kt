/*
 * Copies camera textures into a three-slot frame queue that a GL rendering thread reads. On
 * texture init, or on the first frame if init was missed, it stores the current EGL context, marks
 * the manager ready, and starts rendering once the SurfaceView has a valid, non-empty surface.
 * Each frame is drawn into the pending slot's framebuffer. Then, under the queue lock, that slot
 * becomes the latest and a free slot becomes pending, and waiters on notEmpty are woken. Texture
 * teardown clears readiness and stops rendering.
 */
package unnamed

import android.opengl.EGL14
import android.opengl.GLES20
import java.nio.FloatBuffer
import kotlin.concurrent.withLock
import tv.athena.klog.api.KLog

class MirrorTextureObserver(private val manager: MirrorManager) : FrameObserver {
    /**
     * 尝试初始化渲染
     */
    fun tryInitialize() {
        // Once surfaceReady is set, later calls return here, so the rendering start below is
        // attempted only on the call that first sets it.
        if (manager.surfaceReady) {
            return
        }

        // 获取当前线程的 EGL 状态
        val currentContext = EGL14.eglGetCurrentContext()
        // Needs a current EGL context on the calling thread. Without one nothing changes, and a
        // later call can retry.
        if (currentContext == null || currentContext == EGL14.EGL_NO_CONTEXT) {
            KLog.d("MirrorManager", "No valid EGLContext in current thread, skip initialization")
            return
        }

        manager.eglContext = currentContext
        manager.surfaceReady = true
        KLog.i("MirrorManager", "Observer initialized, EGLContext: ${manager.eglContext}")

        // 如果之前没启动渲染，现在启动
        if (manager.surfaceReady) {
            // An existing glThread means rendering has already started, so a second start is
            // skipped.
            if (manager.glThread != null) {
                KLog.d("MirrorManager", "Mirror rendering already started")
                return
            }

            val view = manager.surfaceView
            if (view == null) {
                KLog.d("MirrorManager", "SurfaceView not created yet")
                return
            }

            if (!view.holder.surface.isValid) {
                KLog.d("MirrorManager", "Surface not valid yet")
                return
            }

            val width = view.width
            val height = view.height
            // A view that has not been laid out reports zero size, so rendering is not started
            // with a 0x0 target.
            if (width <= 0 || height <= 0) {
                KLog.d("MirrorManager", "Surface size not ready: ${width}x$height")
                return
            }

            manager.startRendering(view.holder, width, height)
        } else {
            KLog.d("MirrorManager", "Observer not initialized, skip starting rendering")
        }
    }

    override fun onTextureInit(textureId: Int, width: Int, height: Int) {
        KLog.i("MirrorManager", "onTextureInit: ${width}x${height}")
        tryInitialize()
    }

    override fun onTextureSizeChanged(width: Int, height: Int) {
        KLog.i("MirrorManager", "Texture size changed: ${width}x${height}")
    }

    override fun onTextureAvailable(
        textureId: Int,
        textureTarget: Int,
        texMatrix: FloatBuffer?,
        width: Int,
        height: Int,
        timestamp: Long,
        frameIndex: Long
    ) {
        // 如果重来没初始化成功，补插一次
        if (!manager.surfaceReady) {
            // Covers an observer attached after onTextureInit already fired.
            KLog.i(
                "MirrorManager",
                "Late observer detected, initializing in onTextureAvailable"
            )
            tryInitialize()
        }

        // Frames are dropped until the manager has a GL thread with a queue.
        val queue = manager.glThread?.frameQueue ?: return
        // Here newFrameAvailable acts as a one-time setup flag: the renderer and the three
        // framebuffers are created on the first frame, sized to that frame.
        if (!queue.newFrameAvailable) {
            KLog.i("DoubleBufferManager", "Initializing Triple Buffer (v3): ${width}x${height}")
            val renderer = DefaultHandler()
            if (renderer.init()) {
                queue.frameListener = renderer

                // 初始化 3 个 FBO
                queue.lock.withLock {
                    for (buffer in queue.buffers) {
                        val fbo = GLFrameBuffer()
                        fbo.create(width, height)
                        buffer.fbo = fbo
                        buffer.textureId = fbo.textureId
                        buffer.capacityWidth = width
                        buffer.capacityHeight = height
                    }
                }

                // Set only on success, so if renderer init fails, the next frame tries again.
                queue.newFrameAvailable = true
            } else {
                KLog.e("DoubleBufferManager", "GLTextureRenderer init failed, skipping initialization")
            }
        }

        // 获取渲染器
        val renderer = queue.frameListener ?: return

        // pendingIndex is picked at each swap to differ from latestIndex and acquiredIndex, so
        // drawing into it leaves the slots those indexes name untouched.
        val buffer = queue.buffers[queue.pendingIndex]
        val bufferWidth = buffer.capacityWidth
        val bufferHeight = buffer.capacityHeight

        // 重建 Buffer（尺寸变化时）
        if (bufferWidth != width || bufferHeight != height) {
            // Only this slot is rebuilt; the other slots keep their old size until each becomes
            // pending. For example, after a change from 720x1280 to 1080x1920, each slot is
            // rebuilt on its next turn.
            KLog.i("DoubleBufferManager", "Recreating buffer due to size change: ${width}x${height}")
            // The old framebuffer is released before it is replaced.
            buffer.fbo?.release()
            val fbo = GLFrameBuffer()
            fbo.create(width, height)
            buffer.fbo = fbo
            buffer.textureId = fbo.textureId
            buffer.capacityWidth = width
            buffer.capacityHeight = height
        }

        // 渲染到 Pending Buffer
        val pb = buffer.fbo ?: return

        // 保存原状态
        val prev = IntArray(1)
        // The caller's framebuffer binding and viewport are saved here and restored after drawing,
        // so the producer's GL state is left as it was found.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, prev, 0)
        val oldFb: Int = prev[0]
        val oldViewport = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, oldViewport, 0)

        // 绑定 & 绘制
        pb.bind()

        // 设置背景黑色
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // 绘制视频帧
        renderer.drawTexture(textureId, textureTarget, texMatrix, width, height, width, height)

        // Blocks until drawing completes, so the slot's texture is fully written before the slot
        // is published below.
        GLES20.glFinish()

        // 恢复状态
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, oldFb)
        GLES20.glViewport(oldViewport[0], oldViewport[1], oldViewport[2], oldViewport[3])

        // 更新元数据
        buffer.width = width
        buffer.height = height
        buffer.timestamp = timestamp
        buffer.frameIndex = frameIndex
        // The texture matrix buffer is stored by reference, not copied.
        buffer.textureCoord = texMatrix

        // 交换 Buffer
        queue.lock.withLock {
            // The drawn slot becomes latest. The next pending slot is the first of 0..2 that is
            // neither latest nor acquired, so latest 1 and acquired 0 give 2.
            queue.latestIndex = queue.pendingIndex
            val free = (0..2).firstOrNull { it != queue.latestIndex && it != queue.acquiredIndex } ?: 0
            queue.pendingIndex = free
            // Signalled while the lock is still held, as a Condition requires.
            queue.notEmpty.signal()
        }
    }

    override fun onTextureDestroyed() {
        KLog.i("MirrorManager", "Texture destroy")
        // Readiness is cleared first, so a later texture init or frame can initialize again with a
        // fresh context.
        manager.surfaceReady = false
        manager.stopRendering()
    }
}
