/*
 * Exposes one session as camera, video-session, processing-chain and YUV-mode interfaces at once.
 * Most camera queries and settings go to the delegate of a camera proxy that every facade of the
 * session shares, so calls from any facade reach the same handler. Preview views, event handlers,
 * adding frame observers and camera selection go to the proxy wrapper itself. Starting, switching
 * and stopping inputs, capture formats, frame processors and configuration are handed to the
 * session, which checks its released flag, active input and configuration state under
 * session.lock. Blocking variants wait on the same futures their async counterparts return.
 */
package com.yy.yycampro.video.sdk

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.camera.api.CameraCaptureOrientation
import com.yy.yycampro.camera.api.CameraFailureReason
import com.yy.yycampro.camera.api.CameraPreviewScaleMode
import com.yy.yycampro.camera.api.CameraStabilizationMode
import com.yy.yycampro.camera.api.CameraYuvOutputMode
import com.yy.yycampro.video.api.VideoFailureReason
import com.yy.yycampro.video.api.VideoSessionException
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import kotlinx.coroutines.flow.StateFlow
import unnamed.ApplyTransform
import unnamed.BiConsumerAdapter
import unnamed.CameraApi
import unnamed.CameraCaptureConfig
import unnamed.CameraCaptureDebugInfo
import unnamed.CameraCaptureFormat
import unnamed.CameraCapturePerformanceInfo
import unnamed.CameraControlCapabilities
import unnamed.CameraControlState
import unnamed.CameraEventHandler
import unnamed.CameraResult
import unnamed.CameraSessionApi
import unnamed.CameraSessionProxy
import unnamed.CameraValueRange
import unnamed.ConfigureAction
import unnamed.ConfigureStep
import unnamed.ExternalVideoSourceFactory
import unnamed.FrameObserver
import unnamed.FrameObserverOptions
import unnamed.FrameProcessor
import com.yy.yycampro.video.sdk.ProcessingChain
import unnamed.ProcessingChainApi
import unnamed.SessionProxyHandler
import unnamed.SourceResultMapper
import unnamed.SourceSwitchCompletion
import unnamed.VideoCapabilityApi
import unnamed.VideoFormatSupport
import unnamed.VideoRuntimeDiagnostics
import unnamed.VideoSessionController
import unnamed.VideoSource
import unnamed.YuvFrameObserver
import unnamed.YuvOutputModeHolder

/**
 * 能力面门面：多数调用转发到会话共享的 Camera 代理，输入、配置与处理链相关调用交给会话本身。
 */
internal class VideoCapabilityFacade(
    private val session: DefaultVideoCapabilitySession,
) : VideoCapabilityApi,
    CameraSessionApi,
    VideoSessionController,
    ProcessingChainApi,
    YuvOutputModeHolder,
    CameraApi {

    // 会话内只创建一次 Camera 代理，之后所有门面共用
    private val cameraProxy: CameraSessionProxy = synchronized(session.lock) {
        // The lock makes the check and the store one step, so two facades built at once for the
        // same session cannot each create a proxy. The proxy implements CameraApi dynamically, so
        // every delegate call below is dispatched through SessionProxyHandler with this session.
        session.cameraProxy ?: CameraSessionProxy(
            Proxy.newProxyInstance(
                CameraApi::class.java.classLoader,
                arrayOf<Class<*>>(CameraApi::class.java),
                SessionProxyHandler(session),
            ) as CameraApi,
            session,
        ).also { session.cameraProxy = it }
    }

    /**
     * Plain getters and setters like this one pass straight through the proxy delegate and return
     * whatever the handler produces; the facade adds no checks of its own.
     */
    override fun isTorchEnabled(): Boolean = cameraProxy.delegate.isTorchEnabled()

    override fun setZoomRatio(ratio: Float): CameraResult<Unit> = cameraProxy.delegate.setZoomRatio(ratio)

    /**
     * The handle is created and stored in the same locked block as the checks, so of two
     * concurrent callers only one can see an idle session and claim the chain; the other gets
     * BUSY.
     */
    override fun openProcessingChain(): ProcessingChain {
        val chain: DefaultVideoCapabilitySession.ProcessingChainHandle
        synchronized(session.lock) {
            if (session.released) {
                throw VideoSessionException(VideoFailureReason.RELEASED, "VideoFramework 已释放")
            }
            // The chain is exclusive: it is refused while another chain is open, while any input
            // run is active, or while chainUsers is nonzero.
            if (session.processingChain != null || session.activeInput != null || session.chainUsers != 0) {
                throw VideoSessionException(VideoFailureReason.BUSY, "处理链已占用或尚未空闲")
            }
            chain = session.ProcessingChainHandle()
            session.processingChain = chain
        }
        return chain
    }

    override fun isAutoFocusEnabled(): Boolean = cameraProxy.delegate.isAutoFocusEnabled()

    override fun setPreviewScaleMode(mode: CameraPreviewScaleMode): CameraResult<Unit> =
        cameraProxy.delegate.setPreviewScaleMode(mode)

    override fun setWhiteBalanceGains(gains: List<*>): CameraResult<Unit> =
        cameraProxy.delegate.setWhiteBalanceGains(gains)

    override fun setTorchEnabled(enabled: Boolean): CameraResult<Unit> = cameraProxy.delegate.setTorchEnabled(enabled)

    override fun getZoomRatio(): Float = cameraProxy.delegate.getZoomRatio()

    /**
     * Unlike the neighbouring setters, this call goes to the wrapper, not its delegate; the same
     * holds for event handlers, adding frame observers and camera selection.
     */
    override fun setPreviewView(view: View): CameraResult<Unit> = cameraProxy.setPreviewView(view)

    override fun setAutoFocusEnabled(enabled: Boolean): CameraResult<Unit> =
        cameraProxy.delegate.setAutoFocusEnabled(enabled)

    override fun setExposureCompensation(ev: Float): CameraResult<Unit> =
        cameraProxy.delegate.setExposureCompensation(ev)

    override fun getZoomRange(): CameraValueRange = cameraProxy.delegate.getZoomRange()

    override fun setCaptureOrientation(orientation: CameraCaptureOrientation): CameraResult<Unit> =
        cameraProxy.delegate.setCaptureOrientation(orientation)

    override fun isAutoExposureEnabled(): Boolean = cameraProxy.delegate.isAutoExposureEnabled()

    override fun getCaptureOrientation(): CameraCaptureOrientation = cameraProxy.delegate.getCaptureOrientation()

    override fun addCameraEventHandler(handler: CameraEventHandler) {
        cameraProxy.addCameraEventHandler(handler)
    }

    override fun addFrameObserver(
        observer: FrameObserver,
        options: FrameObserverOptions,
    ): CameraResult<Unit> = cameraProxy.addFrameObserver(observer, options)

    override fun getExposureCompensation(): Float = cameraProxy.delegate.getExposureCompensation()

    override fun setCameraEnabled(enabled: Boolean): CameraResult<Unit> {
        // The released flag is read under the lock but acted on after the lock is dropped.
        val released = synchronized(session.lock) { session.released }
        if (released) {
            return DefaultVideoCapabilitySession.cameraFailure(
                CameraFailureReason.NOT_INITIALIZED,
                "VideoFrameworkSession 已释放",
            )
        }
        if (enabled) {
            val config = synchronized(session.lock) { session.config }
            // The config is read under the lock, and startCameraSession is called with no explicit
            // source.
            val future = session.startCameraSession(null, config)
            // Only a future that has already failed at this moment becomes a Failure; one still
            // pending returns Success here even if it fails later.
            if (future.isCompletedExceptionally) {
                var error = runCatching { future.join() }.exceptionOrNull()
                // join wraps the failure in CompletionException, so the cause is unwrapped before
                // its reason is read.
                if (error is CompletionException) {
                    error = error.cause
                }
                val reason = (error as? VideoSessionException)?.reason
                // For example, a VideoSessionException with RELEASED maps to NOT_INITIALIZED; any
                // other exception, or a missing reason, maps to BACKEND_ERROR.
                val cameraReason = when (reason) {
                    VideoFailureReason.BUSY -> CameraFailureReason.BUSY
                    VideoFailureReason.RELEASED -> CameraFailureReason.NOT_INITIALIZED
                    VideoFailureReason.UNSUPPORTED -> CameraFailureReason.UNSUPPORTED
                    else -> CameraFailureReason.BACKEND_ERROR
                }
                val message = error?.message ?: "unknown"
                return DefaultVideoCapabilitySession.cameraFailure(cameraReason, "Camera 启动失败：$message")
            }
            return CameraResult.Success(Unit)
        }
        // 关闭时只停止当前由 Camera 驱动的输入
        var cameraRun: DefaultVideoCapabilitySession.InputRun? = null
        // Only a run whose kind is CAMERA is picked; an input of another kind keeps running and
        // disabling still returns Success.
        synchronized(session.lock) {
            val active = session.activeInput
            if (active != null && active.kind == DefaultVideoCapabilitySession.SourceKind.CAMERA) {
                cameraRun = active
            }
        }
        val run = cameraRun ?: return CameraResult.Success(Unit)
        // stopRun is called after the lock has been released.
        session.stopRun(run)
        return CameraResult.Success(Unit)
    }

    override fun createPreviewView(context: Context): View = cameraProxy.delegate.createPreviewView(context)

    override fun setFocusDistance(distance: Float): CameraResult<Float> = cameraProxy.delegate.setFocusDistance(distance)

    override fun getFocusDistance(): Float = cameraProxy.delegate.getFocusDistance()

    override fun setLinearZoom(zoom: Float): CameraResult<Unit> = cameraProxy.delegate.setLinearZoom(zoom)

    override fun setAutoExposureEnabled(enabled: Boolean): CameraResult<Unit> =
        cameraProxy.delegate.setAutoExposureEnabled(enabled)

    override fun getAudioState(): StateFlow<*> = cameraProxy.delegate.getAudioState()

    override fun getCameraLenses(): List<*> = cameraProxy.delegate.getCameraLenses()

    override fun getControlCapabilities(): CameraControlCapabilities = cameraProxy.delegate.getControlCapabilities()

    override fun getControlState(): CameraControlState = cameraProxy.delegate.getControlState()

    override fun getDebugInfo(): CameraCaptureDebugInfo = cameraProxy.delegate.getDebugInfo()

    override fun getPerformanceInfo(): CameraCapturePerformanceInfo = cameraProxy.delegate.getPerformanceInfo()

    override fun getSourceState(): StateFlow<*> = cameraProxy.delegate.getSourceState()

    override fun getVideoDiagnostics(): VideoRuntimeDiagnostics = cameraProxy.delegate.getVideoDiagnostics()

    override fun getVideoFormatSupport(width: Int, height: Int, fps: Int): VideoFormatSupport =
        cameraProxy.delegate.getVideoFormatSupport(width, height, fps)

    /**
     * The mode is read by running YuvOutputModeReader through session.runOnCamera and casting the
     * returned value.
     */
    override fun getYuvOutputMode(): CameraYuvOutputMode =
        session.runOnCamera(YuvOutputModeReader()) as CameraYuvOutputMode

    override fun startSessionAsync(config: CameraCaptureConfig): CompletableFuture<*> =
        session.startCameraSession(null, config)

    override fun isCaptureFormatSupported(format: CameraCaptureFormat): Boolean =
        cameraProxy.delegate.isCaptureFormatSupported(format)

    /**
     * Blocks on the same configuration future the async variant returns; Success becomes 0, and
     * Failure becomes its code, or -1 when it has none.
     */
    override fun initializeVideoSession(context: Context, config: CameraCaptureConfig): Int {
        val result = DefaultVideoCapabilitySession.awaitResult(
            session.submitConfiguration(
                action = ConfigureStep(session, config, 1),
                onConfigured = ConfigureAction(19, session, config),
            ),
        )
        return when (result) {
            is CameraResult.Success -> 0
            is CameraResult.Failure -> result.code ?: -1
        }
    }

    override fun initializeVideoSessionAsync(context: Context, config: CameraCaptureConfig): CompletableFuture<*> =
        session.submitConfiguration(
            action = ConfigureStep(session, config, 1),
            onConfigured = ConfigureAction(19, session, config),
        )

    override fun isCameraOpen(): Boolean = cameraProxy.delegate.isCameraOpen()

    override fun isCameraSwitching(): Boolean = cameraProxy.delegate.isCameraSwitching()

    override fun isFrontCamera(): Boolean = cameraProxy.delegate.isFrontCamera()

    override fun isTorchSupported(): Boolean = cameraProxy.delegate.isTorchSupported()

    override fun isExposureLocked(): Boolean = cameraProxy.delegate.isExposureLocked()

    override fun getExposureRange(): CameraValueRange = cameraProxy.delegate.getExposureRange()

    override fun setBrightness(brightness: Float): CameraResult<Unit> = cameraProxy.delegate.setBrightness(brightness)

    override fun getLinearZoom(): Float = cameraProxy.delegate.getLinearZoom()

    override fun getBrightness(): Float = cameraProxy.delegate.getBrightness()

    override fun setWhiteBalancePreset(preset: CameraAwbPreset): CameraResult<Unit> =
        cameraProxy.delegate.setWhiteBalancePreset(preset)

    override fun setFocusPoint(x: Float, y: Float): CameraResult<Unit> = cameraProxy.delegate.setFocusPoint(x, y)

    /**
     * Same as the single-argument overload, but passes an explicit Camera2 source instead of null.
     */
    override fun startSessionAsync(
        source: VideoSource.Camera2Source,
        config: CameraCaptureConfig,
    ): CompletableFuture<*> = session.startCameraSession(source, config)

    override fun setExposureLocked(locked: Boolean): CameraResult<Unit> = cameraProxy.delegate.setExposureLocked(locked)

    /**
     * Starts release asynchronously and returns without waiting for it.
     */
    override fun release() {
        session.releaseAsync()
    }

    override fun removeCameraEventHandler(handler: CameraEventHandler) {
        cameraProxy.removeCameraEventHandler(handler)
    }

    override fun removeFrameObserver(observer: FrameObserver) {
        cameraProxy.delegate.removeFrameObserver(observer)
    }

    override fun setFocusLocked(locked: Boolean): CameraResult<Unit> = cameraProxy.delegate.setFocusLocked(locked)

    override fun selectCamera(preferBack: Boolean): CameraResult<Unit> = cameraProxy.selectCamera(preferBack)

    override fun selectCameraById(cameraId: String): CameraResult<Unit> = cameraProxy.selectCameraById(cameraId)

    override fun selectVideoSource(source: VideoSource): CompletableFuture<*> {
        // Non-Camera2 sources are rejected before any locking or counting.
        if (source !is VideoSource.Camera2Source) {
            return DefaultVideoCapabilitySession.failedFuture(
                VideoFailureReason.UNSUPPORTED,
                "Camera 能力只接受 Camera2 源",
            )
        }
        try {
            val run: DefaultVideoCapabilitySession.InputRun
            // A return inside this block still releases the lock, because synchronized is an
            // inline function with try/finally.
            synchronized(session.lock) {
                if (session.released) {
                    return DefaultVideoCapabilitySession.failedFuture(
                        VideoFailureReason.RELEASED,
                        "VideoFrameworkSession 已释放",
                    )
                }
                if (session.isConfiguring()) {
                    return DefaultVideoCapabilitySession.failedFuture(
                        VideoFailureReason.BUSY,
                        "Camera 配置尚未完成",
                    )
                }
                val active = session.activeInput
                // A switch only changes the source of a running Camera run that is not stopping;
                // it never replaces a run of another kind, and nothing starts if no input is
                // active.
                if (active == null ||
                    active.kind != DefaultVideoCapabilitySession.SourceKind.CAMERA ||
                    active.stopping
                ) {
                    return DefaultVideoCapabilitySession.failedFuture(
                        VideoFailureReason.BUSY,
                        "请先停止当前输入；Camera 切摄不能抢占其他 run",
                    )
                }
                // 切源期间占住当前 run，完成后由 finishSourceSwitch 归还
                session.pendingSourceSwitches++
                active.pendingSwitches++
                run = active
            }
            // If selectVideoSource throws synchronously, the counters taken above are handed back
            // before rethrowing, and the outer catch turns the error into an OPEN_FAILED future.
            val switched: CompletableFuture<*> = try {
                run.camera.selectVideoSource(source)
            } catch (e: Throwable) {
                session.finishSourceSwitch(run)
                throw e
            }
            // The switch result is mapped, and when it completes, successfully or not,
            // SourceSwitchCompletion receives the session and the run.
            return switched
                .thenApply(ApplyTransform(19, SourceResultMapper(6)))
                .whenComplete(BiConsumerAdapter(29, SourceSwitchCompletion(13, session, run)))
        } catch (e: Throwable) {
            return DefaultVideoCapabilitySession.failedFuture(
                VideoFailureReason.OPEN_FAILED,
                "Camera2 切源失败：" + (e.message ?: e.javaClass.simpleName),
            )
        }
    }

    /**
     * Blocks until the future from applyCaptureFormat settles and returns it converted to a
     * CameraResult.
     */
    override fun setCaptureFormat(format: CameraCaptureFormat): CameraResult<Unit> =
        DefaultVideoCapabilitySession.awaitResult(session.applyCaptureFormat(format))

    override fun setCaptureFormatAsync(format: CameraCaptureFormat): CompletableFuture<*> =
        session.applyCaptureFormat(format)

    // 有意忽略
    override fun setExternalVideoSourceFactory(factory: ExternalVideoSourceFactory?) {}

    override fun setFileAudioEnabled(enabled: Boolean): CompletableFuture<*> =
        cameraProxy.delegate.setFileAudioEnabled(enabled)

    /**
     * A null processor is passed to attachFrameProcessor unchanged, and the call blocks on the
     * returned future.
     */
    override fun setFrameProcessor(processor: FrameProcessor?): CameraResult<Unit> =
        DefaultVideoCapabilitySession.awaitResult(session.attachFrameProcessor(processor, null))

    override fun setPreviewMirrorEnabled(enabled: Boolean): CameraResult<Unit> =
        cameraProxy.delegate.setPreviewMirrorEnabled(enabled)

    /**
     * Unlike the frame processor, the YUV observer is attached synchronously and its result is
     * returned directly.
     */
    override fun setYuvFrameObserver(observer: YuvFrameObserver?): CameraResult<Unit> =
        session.attachYuvFrameObserver(observer, null)

    /**
     * Writes the mode through runOnCamera; the returned value is discarded.
     */
    override fun setYuvOutputMode(mode: CameraYuvOutputMode) {
        session.runOnCamera(YuvOutputModeWriter(mode))
    }

    override fun startPreview(): CameraResult<Unit> = cameraProxy.delegate.startPreview()

    override fun stopPreview(): CameraResult<Unit> = cameraProxy.delegate.stopPreview()

    /**
     * Switching goes through the wrapper, like selectCamera and selectCameraById.
     */
    override fun switchCamera(): CameraResult<Unit> = cameraProxy.switchCamera()

    override fun getSharpness(): Float = cameraProxy.delegate.getSharpness()

    override fun takeSnapshot(): Bitmap? = cameraProxy.delegate.takeSnapshot()

    override fun setSharpness(sharpness: Float): CameraResult<Unit> = cameraProxy.delegate.setSharpness(sharpness)

    override fun isFocusLocked(): Boolean = cameraProxy.delegate.isFocusLocked()

    override fun getMaxZoomRatio(): Float = cameraProxy.delegate.getMaxZoomRatio()

    override fun setStabilizationMode(mode: CameraStabilizationMode): CameraResult<Unit> =
        cameraProxy.delegate.setStabilizationMode(mode)

    override fun setFrameProcessorAsync(processor: FrameProcessor?): CompletableFuture<*> =
        session.attachFrameProcessor(processor, null)
}
