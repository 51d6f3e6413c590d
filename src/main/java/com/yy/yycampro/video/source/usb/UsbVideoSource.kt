/*
 * Drives one USB/UVC camera source through prepare, open, stop and release. Mutable lifecycle
 * state is guarded by lock. resetState bumps a generation counter on every stop or release, so
 * work captured under an older value fails checkGeneration with a CancellationException. Open,
 * stop and release work runs in submission order on a single-thread executor through
 * runOnExecutor. prepare checks the CAMERA permission, asks the registry for USB access, and hands
 * the result to completion callbacks. A detach listener stops capture when the matching device is
 * unplugged, and diagnostics reads volatile fields from any thread.
 */
package com.yy.yycampro.video.source.usb

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.ImageReader
import android.opengl.GLES20.GL_TEXTURE_2D
import android.os.Handler
import android.util.Log

import com.jiangdg.uvc.UVCCamera
import com.yy.yycampro.video.api.VideoInputMode
import com.yy.yycampro.video.api.VideoTimeDomain
import com.yy.yycampro.video.pipeline.SessionEventRelay

import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException

import kotlin.jvm.internal.Ref

import unnamed.UsbCameraStartTask
import unnamed.CacheKey
import unnamed.CloseImageReaderTask
import unnamed.DeferredInvoker
import unnamed.DispatchFunction
import unnamed.DispatchingThunk
import unnamed.FrameBufferPool
import unnamed.FrameFormat
import unnamed.InvokeAllHelper
import unnamed.ResourceReleaser
import unnamed.ServiceThreadFactory
import unnamed.SdkHolder
import unnamed.SurfaceRenderer
import unnamed.UsbAttachment
import unnamed.UsbCaptureFormat
import unnamed.UsbPoolSnapshot
import unnamed.UsbStats
import unnamed.UsbVideoSourceOptions
import unnamed.VideoRenderer
import unnamed.VideoSource
import unnamed.VideoSourceDiagnostics
import unnamed.VideoSourceInfo

/**
 * Android USB/UVC 视频源。
 *
 * 协调 USB 权限、相机打开与帧投递；generation 代际计数使过期的异步操作失效。
 */
internal class UsbVideoSource(
    val context: Context,
    val sourceInfo: VideoSource.UsbSource,
    val usbManager: UsbDeviceRegistry,
    val mainHandler: Handler,
    val pipelineConfig: UsbVideoSourceOptions,
    private val scope: DispatchFunction?
) : CacheKey {

    // ── 状态机字段 ──
    val lock = Any()
    /**
     * Having one thread means queued open, stop and release tasks never overlap.
     */
    private val executor = Executors.newSingleThreadExecutor(ServiceThreadFactory(8))
    val stats = UsbStats()
    private val subscription: ResourceReleaser

    /**
     * Set only by release. Once true, prepare fails and checkGeneration throws.
     */
    var released = false
    /**
     * The first release stores this future, and later release and stop calls return it.
     */
    private var releaseFuture: CompletableFuture<Any?>? = null
    /**
     * Captured by prepare and open, and incremented by resetState.
     */
    private var generation = 0L

    // ── 生命周期注册 ──
    var openFuture: CompletableFuture<*>? = null
    /**
     * Non-null while a prepare is pending. A second prepare fails while this or streamState is
     * set.
     */
    var prepareFuture: CompletableFuture<Any?>? = null

    // ── 会话状态 ──
    @Volatile var streamState: UsbAttachment? = null
    @Volatile var activeConfig: UsbCaptureFormat? = null
    /**
     * diagnostics falls back to this when no active config exists.
     */
    @Volatile var defaultConfig: UsbCaptureFormat? = null
    @Volatile var supportedFormats: List<UsbCaptureFormat> = emptyList()
    var frameSink: VideoRenderer? = null
    @Volatile var sessionState: VideoSourceInfo? = null
    var pipeline: SessionEventRelay? = null
    var camera: UVCCamera? = null
    var renderer: SurfaceRenderer? = null
    var imageReader: ImageReader? = null
    var frameDelivery: UsbFrameDelivery? = null

    var pool: FrameBufferPool? = null

    var renderSurface: SurfaceRenderer.RenderSurface? = null

    // volatile: activePool 由 diagnostics() 跨线程读取
    @Volatile var activePool: FrameBufferPool? = null

    @Volatile private var statusText: String? = null

    /**
     * Only a detach of the connection this source streams from tears it down.
     */
    init {
        // 设备拔出时停止采集
        val detachSubscription = UsbDetachListener(this)
        usbManager.detachListeners.add(detachSubscription)
        subscription = ResourceReleaser(4, usbManager, detachSubscription)
    }

    /** 准备源：检查 CAMERA 权限并请求 USB 设备访问，结果由完成回调处理。 */
    override fun prepare(format: FrameFormat): CompletableFuture<Any?> {
        Log.i("CameraUsbVersion", "stage=source-prepare sourceRevision=usb-fps-cache-v1 device=${sourceInfo.deviceName} request=${format.width}x${format.height}@${format.fps}")
        val future = CompletableFuture<Any?>()
        // The holder keeps the generation read under lock so that it can be passed to the
        // completion callback.
        val gen = Ref.LongRef()
        synchronized(lock) {
            // A released source returns a fresh, already-failed future and leaves prepareFuture
            // untouched.
            if (released) {
                val error = IllegalStateException("USB 源已释放")
                return CompletableFuture<Any?>().also { it.completeExceptionally(error) }
            }
            if (prepareFuture != null || streamState != null) {
                val error = IllegalStateException("USB 源已准备或正在准备")
                return CompletableFuture<Any?>().also { it.completeExceptionally(error) }
            }
            gen.element = generation
            // Stored so that resetState can fail a pending prepare with a CancellationException.
            prepareFuture = future
        }
        // The handler is attached before any exit path; a prepare its caller cancels resets the
        // source, which also cancels the pending open.
        future.whenComplete { _, _ -> if (future.isCancelled) synchronized(lock) { if (prepareFuture === future) resetState() } }
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            future.completeExceptionally(SecurityException("UVC 采集需要先授予 Android CAMERA 权限"))
            synchronized(lock) { prepareFuture = null }
            return future
        }

        val openPromise: CompletableFuture<UsbAttachment>
        try {
            openPromise = usbManager.requestPermission(sourceInfo.deviceName, sourceInfo.connectionGeneration)
        } catch (error: Throwable) {
            // The slot is cleared only if it still holds this future, because resetState may
            // already have cleared it.
            synchronized(lock) { if (prepareFuture === future) prepareFuture = null }
            future.completeExceptionally(error)
            return future
        }
        synchronized(lock) {
            // If stop or release ran while permission was being requested, the promise is
            // cancelled instead of stored.
            if (gen.element != generation || released) {
                openPromise.cancel(false)
            } else {
                // Stored so that resetState can cancel it.
                openFuture = openPromise
            }
        }
        // On failure prepareFuture is cleared only if it still holds this future, which then
        // fails; on success the start task runs on the executor bound to future.
        openPromise.whenComplete { attachment, completionError ->
            if (completionError != null) {
                synchronized(lock) {
                    if (prepareFuture === future) prepareFuture = null
                }
                future.completeExceptionally(completionError)
            } else {
                runOnExecutor(future, UsbCameraStartTask(this, gen.element, attachment, format, future))
            }
        }
        return future
    }

    override fun source(): VideoSource = sourceInfo

    override fun diagnostics(): VideoSourceDiagnostics {
        val config = activeConfig ?: defaultConfig
        val p = activePool
        // The pool is read under its monitor, so the count and capacity are consistent. Bytes are
        // computed in Long: for example, 3 buffers × 1,382,400 (1280×720 NV21) gives 4,147,200.
        val poolSnapshot = p?.let { synchronized(it) { UsbPoolSnapshot(it.pendingReturns, it.capacity, it.pendingReturns.toLong() * it.frameSize) } }
        return VideoSourceDiagnostics(
            sourceInfo.id,
            config?.width,
            config?.height,
            config?.frameRate,
            VideoInputMode.PIXELS,
            VideoTimeDomain.MONOTONIC,
            GL_TEXTURE_2D,
            config?.let { "AndroidUSBCamera libuvc 3.6.0; ${it.payload}; descriptorInterval100ns=${it.frameInterval100Ns ?: "unknown"}; native FPS 未公开; RGBA Surface→同帧NV21; native像素回调关闭" },
            stats.processedInputs.get(),
            stats.acceptedFrames.get(),
            stats.rejectedFrames.get(),
            stats.formatRejected.get(),
            stats.poolExhausted.get(),
            stats.borrowedBuffers.get(),
            poolSnapshot?.allocated,
            poolSnapshot?.capacity,
            poolSnapshot?.bytes,
            null,
            null,
            null,
            timings = mapOf(
                "surfaceConvertSubmitWall" to stats.submitWall.snapshot(false)
            ),
            lastError = statusText
        )
    }

    /** 关闭 USB 设备并释放相机、ImageReader、缓冲池与渲染资源。 */
    fun closeCamera() { synchronized(lock) { frameDelivery?.let { synchronized(it) { it.enabled = false } } }
        // Delivery is disabled under its own monitor, which deliverFrameTimed holds, so this waits
        // for any in-flight frame to finish. Each field is nulled before anything is closed.
        val cam = camera; camera = null
        val img = imageReader; imageReader = null
        val p = pool; pool = null
        val rFace = renderSurface; renderSurface = null
        val rend = renderer; renderer = null
        activeConfig = null
        sessionState = null
        synchronized(lock) {
            frameDelivery = null; streamState = null; frameSink = null; pipeline = null
        }
        // All closing happens after the fields are cleared and outside lock.
        InvokeAllHelper.invokeAll(
            DispatchingThunk(cam, 23),
            CloseImageReaderTask(img, 0),
            CloseImageReaderTask(img, 1),
            DispatchingThunk(p, 24),
            DispatchingThunk(rFace, 25),
            DispatchingThunk(rend, 26),
            // The device claim goes last, once nothing of it is open.
            { synchronized(SdkHolder) { SdkHolder.cache.remove(sourceInfo.deviceName, this) } }
        )
    }

    override fun id(): String = sourceInfo.id

    override fun open(sink: VideoRenderer, relay: SessionEventRelay): CompletableFuture<Any?> {
        val future = CompletableFuture<Any?>()
        // The generation is read at call time, so a stop issued before the task runs makes this
        // open stale.
        val gen = synchronized(lock) { generation }
        runOnExecutor(future, DeferredInvoker(this, gen, sink, relay, 1)); return future
    }

    /** 释放 USB 源；重复调用返回同一个释放 future。 */
    override fun release(): CompletableFuture<Any?> {
        synchronized(lock) {
            releaseFuture?.let { return it }
            // Cleanup of state happens under lock before the teardown task is queued.
            released = true; resetState()
            return CompletableFuture<Any?>().also { future ->
                releaseFuture = future
                runOnExecutor(future) {
                    try { closeCamera() } finally { subscription.close(); scope?.invoke(this); executor.shutdown() }
                }
            }
        }
    }

    /** 停止采集；已在释放时返回释放 future。 */
    override fun stop(): CompletableFuture<Any?> { synchronized(lock) { releaseFuture?.let { return it }
            // Each stop bumps the generation and queues its own teardown. A stop after release
            // returns the release future.
            resetState(); val future = CompletableFuture<Any?>()
            runOnExecutor(future) { closeCamera() }; return future
        }
    }

    /**
     * checkGeneration reads released and generation without locking. This variant takes lock
     * first.
     */
    fun ensureGenerationLocked(expected: Long) { synchronized(lock) { checkGeneration(expected) } }
    fun checkGeneration(expected: Long) { if (released || generation != expected)
            throw CancellationException("USB 操作已过期") }

    fun runOnExecutor(future: CompletableFuture<Any?>, function: () -> Any?) {
        try {
            executor.execute { try { future.complete(function()) } catch (error: Throwable) { future.completeExceptionally(error) } }
        } catch (error: RejectedExecutionException) { future.completeExceptionally(error) }
    }

    /**
     * Both callers hold lock. Bumping the generation invalidates in-flight work, the delivery is
     * disabled, the open promise is cancelled, and a pending prepare fails.
     */
    fun resetState() {
        generation++; frameDelivery?.let { synchronized(it) { it.enabled = false } }; frameSink = null; pipeline = null
        openFuture?.cancel(false); openFuture = null
        prepareFuture?.completeExceptionally(CancellationException("USB 操作已取消")); prepareFuture = null
    }
}
