/*
 * The home screen's live engine: it owns the one ThunderEngine and its event handler, the preview
 * view and the preview owner tokens, and the microphone state flows. Camera, canvas, encoder and
 * audio-player calls go to the engine and return its codes. The engine is created on the main
 * thread from initThunderEngine, or by a preview started on the main thread before that ran; until
 * then every call answers as "no engine" (-1, false or null).
 * Capabilities the engine does not report (stabilization, white-balance baseline and temperature
 * observation, frame-level sources and materials) answer null or empty, which callers already treat
 * as "not supported".
 */
package com.yy.yycampro.home.impl.thunder

import android.content.Context
import android.graphics.Bitmap
import android.opengl.EGLContext
import android.os.Handler
import android.os.Looper
import android.view.View
import com.pelmezo.livesdk.ThunderAudioFilePlayer
import com.pelmezo.livesdk.ThunderCameraCaptureParameters
import com.pelmezo.livesdk.ThunderCaptureReplaceVideoConfig
import com.pelmezo.livesdk.ThunderEngine
import com.pelmezo.livesdk.ThunderVideoCanvas
import com.pelmezo.livesdk.ThunderVideoEncodeParam
import com.pelmezo.livesdk.ThunderVideoEncoderConfiguration
import com.pelmezo.livesdk.audio.IAudioEncodedFrameObserver
import com.pelmezo.livesdk.audio.IAudioFrameObserver
import com.pelmezo.livesdk.video.ICameraEncodedFrameObserver
import com.pelmezo.livesdk.video.IVideoEncodedFrameObserver
import com.pelmezo.livesdk.video.ThunderPreviewView
import com.pelmezo.livesdk.video.ThunderVideoFrame
import com.yy.yycampro.home.main.ui.startway.ndi.IBeautyVideoPixelBufferObserver
import com.yy.yycampro.home.impl.thunder.texture.TextureFrameBridge
import com.yy.yycampro.home.impl.thunder.texture.VideoFrameBridge
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.camera.api.CameraAwbPreset
import com.yy.yycampro.camera.api.CameraStabilizationMode
import com.yy.yycampro.home.main.ui.bottom.VideoFPS
import com.yy.yycampro.home.main.ui.bottom.VideoResolution
import com.yy.yycampro.home.impl.camera.AppCameraController
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import unnamed.CameraAwbBaseline
import unnamed.CameraCaptureFormat
import unnamed.CameraEventCallback
import unnamed.CameraEventHandler
import unnamed.CameraStabilizationState
import unnamed.CameraTemperatureObservation
import unnamed.CommonPrefs
import unnamed.DispatchTask
import unnamed.FrameworkDiagnostics
import unnamed.IVideoTextureObserver
import unnamed.LambdaDispatcher2
import unnamed.PixelBufferListener
import unnamed.PreferenceStore
import unnamed.ServiceAccessor
import unnamed.PreviewStateCallback
import unnamed.SwitchInvoker
import unnamed.ThunderEngineAdapter
import unnamed.VideoEncodeParams
import unnamed.VideoMaterialAddResult
import com.pelmezo.livesdk.ThunderCustomVideoSource
import unnamed.VideoSource
import unnamed.VideoSourceControl

@ServiceRegister(serviceInterface = IThunderApi::class)
class ThunderImpl : IThunderApi {

    companion object {
        private const val TAG = "ThunderImpl"
        private const val NO_ENGINE = -1
        private const val FRONT_MIRROR_KEY = "SP_FRONT_CAMERA_MIRROR_ENABLED"

        @JvmStatic
        fun newWorkerThread(r: Runnable): Thread = Thread(r, "ThunderWorker").apply { isDaemon = true }

        /** Creates the engine; runs on the main thread, posted by initThunderEngine. */
        @JvmStatic
        fun initThunderEngineOnMain(impl: ThunderImpl, context: Context) {
            if (impl.engine != null) return
            val engine = ThunderEngine.createEngine(context, "", 0L, impl.eventHandler)
            impl.engine = engine
            // The overlay, screen-record and export texture paths reach the engine's frames through
            // the facade; its frame bridge's Thunder backend registers the bridge on the engine.
            TextureFrameFacade.initialize(TextureFrameBridge(VideoFrameBridge(engine)))
                .bridge.frameBridge.createProductionFrameBackendPort()
            impl.previewView = impl.previewView ?: ThunderPreviewView(context.applicationContext)
            engine.setLocalVideoCanvas(ThunderVideoCanvas(impl.previewView, impl.scaleMode, "0"))
            // The new engine takes the mirror the app reports (front mirror on until it is turned).
            impl.applyMirror()
            impl.updateEncodeParams()
            KLog.i(TAG, "initThunderEngineOnMain: engine ready")
        }

        /** Flattens a future of a future into the inner one. */
        @JvmStatic
        fun handleFuture(impl: ThunderImpl, future: CompletableFuture<*>): CompletableFuture<*> = future

        /** Completion of a custom source change: a failure is passed on to the waiting caller. */
        @JvmStatic
        fun onCustomVideoSourceDone(impl: ThunderImpl, result: Unit, error: Throwable?): Unit {
            if (error != null) {
                KLog.e(TAG, "setCustomVideoSourceAsync failed", error)
                throw CompletionException(error)
            }
            return result
        }
    }

    @Volatile
    var engine: ThunderEngine? = null

    val eventHandler = CameraEventHandler()

    private var previewView: View? = null
    private val ownerSeq = AtomicLong(0L)

    /** Owner whose preview runs now; 0 means none. */
    @Volatile
    private var activeOwner = 0L
    private var scaleMode = 2

    private val previewListeners = mutableListOf<PreviewStateCallback>()
    private val micState = MutableStateFlow(false)
    private val micVolume = MutableStateFlow(50)
    private val encodeParams = MutableStateFlow<VideoEncodeParams?>(null)
    private var resolution = VideoResolution.RESOLUTION_1080P
    private var fps = VideoFPS.DEFAULT
    /** The capture format the engine was last set to (null until one is set). */
    private var captureFormat: CameraCaptureFormat? = null
    private var publishMirror = false
    /** The front mirror the user last set (on until one is stored). */
    private var previewMirror = CommonPrefs.getInstance().getBoolean(FRONT_MIRROR_KEY, true)
    private val frontCameraMirror = MutableStateFlow(previewMirror)

    /**
     * Each preview start applies the stored video format (SP_VIDEO_RESOLUTION and SP_VIDEO_FPS;
     * 1080P and 30 fps when none is stored), as the first commit's camera adapter built its capture
     * config when it started the preview.
     */
    private fun applyStoredVideoFormat() {
        val prefs = PreferenceStore.getPreferences()
        resolution = VideoResolution.findByValue(prefs?.getInt("SP_VIDEO_RESOLUTION", -1) ?: -1)
        fps = VideoFPS.fromValue(prefs?.getInt("SP_VIDEO_FPS", VideoFPS.DEFAULT.value) ?: VideoFPS.DEFAULT.value)
        val ret = setVideoCaptureParametersAsync(resolution.w, resolution.h, fps.value, 4000).join()
        KLog.i(TAG, "applyStoredVideoFormat: ${resolution.value}P ${fps.value}fps ret=$ret")
    }

    private fun updateEncodeParams() {
        val p = engine?.getVideoEncoderParam(ThunderVideoEncoderConfiguration()) ?: return
        encodeParams.value = VideoEncodeParams(p.frameRate, p.width, p.height, p.bitrate)
    }

    // ---- engine ----

    override fun initThunderEngine(context: Context) {
        KLog.i(TAG, "initThunderEngine")
        engineContext = context
        Handler(Looper.getMainLooper()).post(DispatchTask(19, this, context))
    }

    /** The context the engine is made with (initThunderEngine's). */
    private var engineContext: Context? = null

    /** The camera side of the beauty effect engine; made on the first ask, after this object is built. */
    private val cameraController by lazy { AppCameraController(this) }

    override fun getBeautyEngineApi(): IAthThunderEngineApi? = ThunderEngineAdapter(cameraController)

    override fun getOrCreateEGLContext1(): EGLContext? = null

    override fun setEffectBeforeNotify(before: Boolean) {
        KLog.i(TAG, "setEffectBeforeNotify: $before")
    }

    override fun getFrameworkDiagnostics(): FrameworkDiagnostics? = null

    override fun getActiveCameraImplementationName(): String = "thunder"

    override fun isSessionRunning(): Boolean = engine?.isCameraOpen() == true

    // ---- camera ----

    override fun addCameraEventHandler(handler: CameraEventCallback) = eventHandler.addCameraHandler(handler)

    override fun removeCameraEventHandler(handler: CameraEventCallback) = eventHandler.removeCameraHandler(handler)

    override fun addPreviewListener(listener: PreviewStateCallback) {
        synchronized(previewListeners) { previewListeners.add(listener) }
    }

    override fun newPreviewOwner(): Long = ownerSeq.incrementAndGet()

    override fun startPreview(): Int {
        // A screen opened first in the process (e.g. restored) asks before the posted init has run.
        if (engine == null && Looper.myLooper() == Looper.getMainLooper()) engineContext?.let { initThunderEngineOnMain(this, it) }
        if (engine == null) return NO_ENGINE
        applyStoredVideoFormat()
        val ret = engine?.startLocalVideoPreview() ?: return NO_ENGINE
        if (ret == 0) synchronized(previewListeners) { previewListeners.forEach { it.onStartPreview() } }
        // The render pipeline's NDI step (VideoFrameBridgeObserver.onInit "NDIInit") comes up with the
        // camera picture; a failed NDI init is only logged.
        if (ret == 0) runCatching { SwitchInvoker(7).invoke() }.onFailure { KLog.e(TAG, "NDIInit failed", it) }
        return ret
    }

    override fun stopPreview(): Int {
        val ret = engine?.stopLocalVideoPreview() ?: return NO_ENGINE
        if (ret == 0) synchronized(previewListeners) { previewListeners.forEach { it.onStopPreview() } }
        return ret
    }

    override fun startPreviewForOwner(owner: Long): CompletableFuture<Int> {
        if (owner == 0L) return CompletableFuture.completedFuture(-2)
        activeOwner = owner
        KLog.i(TAG, "startPreviewForOwner: $owner")
        return CompletableFuture.completedFuture(startPreview())
    }

    override fun stopPreviewForOwner(owner: Long, release: Boolean): CompletableFuture<Int> {
        if (owner == 0L || owner != activeOwner) return CompletableFuture.completedFuture(-2)
        if (release) activeOwner = 0L
        KLog.i(TAG, "stopPreviewForOwner: $owner release=$release")
        return CompletableFuture.completedFuture(stopPreview())
    }

    override fun isCameraOpen(): Boolean = engine?.isCameraOpen() == true

    override fun isFrontCamera(): Boolean = engine?.isFrontCamera() ?: true

    override fun isCameraSwitching(): Boolean = false

    override fun switchCamera(): Int = switchFrontCamera(!isFrontCamera())

    override fun switchFrontCamera(front: Boolean): Int {
        val e = engine ?: return NO_ENGINE
        val ret = e.switchFrontCamera(front)
        if (ret == 0) eventHandler.notifySwitchCamera(front)
        return ret
    }

    override fun selectCameraById(cameraId: String?): Int = switchFrontCamera(cameraId == "1")

    override fun setCameraRecoveryStateEnable(enable: Boolean) {
        KLog.i(TAG, "setCameraRecoveryStateEnable: $enable")
    }

    override fun getCameraVideoSource(front: Boolean): VideoSource? = null

    override fun getVideoSourceControl(): VideoSourceControl? = null

    override fun getActualCameraCaptureFormat(): CameraCaptureFormat? = captureFormat

    override fun getVideoCaptureOrientation(): Int = engine?.getVideoCaptureOrientation() ?: 0

    override fun setVideoCaptureOrientation(orientation: Int): Int =
        engine?.setVideoCaptureOrientation(orientation) ?: NO_ENGINE

    override fun setVideoCaptureParameters(width: Int, height: Int, frameRate: Int, bitRate: Int): Int {
        val e = engine ?: return NO_ENGINE
        val params = ThunderCameraCaptureParameters()
        params.captureResolutionWidth = width
        params.captureResolutionHeight = height
        params.captureFrameRate = frameRate
        params.encodeBitRate = bitRate
        val ret = e.setVideoCaptureParameters(params)
        if (ret == 0) captureFormat = CameraCaptureFormat(width, height, frameRate)
        updateEncodeParams()
        return ret
    }

    /** width and height are the short and long sides; a portrait capture takes the long side as its width. */
    override fun setVideoCaptureParametersAsync(width: Int, height: Int, frameRate: Int, bitRate: Int): CompletableFuture<Int> {
        val landscape = getVideoCaptureOrientation() == 1
        return CompletableFuture.completedFuture(
            if (landscape) setVideoCaptureParameters(width, height, frameRate, bitRate)
            else setVideoCaptureParameters(height, width, frameRate, bitRate)
        )
    }

    override fun getSupportVideoResolutionSettings(): Map<VideoResolution, List<VideoFPS>> {
        val e = engine ?: return emptyMap()
        return VideoResolution.entries.associateWith { res ->
            VideoFPS.entries.filter { e.isCameraSupportSize(res.w, res.h, it.value) }
        }.filterValues { it.isNotEmpty() }
    }

    override fun getSupportVideoFpsSetting(): Map<VideoFPS, List<VideoResolution>> {
        val byResolution = getSupportVideoResolutionSettings()
        return VideoFPS.entries.associateWith { f -> byResolution.filterValues { f in it }.keys.toList() }
            .filterValues { it.isNotEmpty() }
    }

    /**
     * 60 fps, 1080P and 4K are VIP formats: a change to one of them needs VIP, so for a user who is
     * not VIP the answer is -1010 (the video format sheet then opens the VIP guide) and the engine
     * keeps its format. Otherwise the format goes to the engine (LambdaDispatcher2 kind 25) and, once
     * the engine answers 0, it is the current one and stored for the next start (kind 26).
     */
    override fun updateVideoConfig(resolution: VideoResolution, fps: VideoFPS): CompletableFuture<Int> {
        val vipFormat = (fps == VideoFPS.FPS_60 && fps != this.fps) ||
            (resolution != VideoResolution.RESOLUTION_720P && resolution != this.resolution)
        if (vipFormat && ServiceAccessor.getVipService()?.isVip() != true) {
            KLog.i(TAG, "updateVideoConfig: ${resolution.value}P ${fps.value}fps needs VIP")
            return CompletableFuture.completedFuture(-1010)
        }
        @Suppress("UNCHECKED_CAST")
        val applied = LambdaDispatcher2(25).invoke(resolution, fps) as CompletableFuture<Int>
        return applied.thenApply { code ->
            if (code == 0) {
                this.resolution = resolution
                this.fps = fps
                LambdaDispatcher2(26).invoke(resolution, fps)
            }
            code
        }
    }

    override fun getCurrentVideoResolution(): VideoResolution = resolution

    override fun getCurrentFps(): VideoFPS = fps

    override fun getVideoEncodeParams(): StateFlow<VideoEncodeParams?> = encodeParams

    override fun getVideoEncoderParam(configuration: ThunderVideoEncoderConfiguration): ThunderVideoEncodeParam? =
        engine?.getVideoEncoderParam(configuration)

    override fun isCameraFocusSupported(): Boolean = engine?.isCameraFocusSupported() == true

    override fun setCameraFocusPositionInPreview(x: Float, y: Float): Int =
        engine?.setCameraFocusPositionInPreview(x, y) ?: NO_ENGINE

    override fun setCameraFocusLocked(locked: Boolean): Int = engine?.setCameraFocusLocked(locked) ?: NO_ENGINE

    override fun setCameraExposureLocked(locked: Boolean): Int = engine?.setCameraExposureLocked(locked) ?: NO_ENGINE

    override fun setCameraAWBLocked(locked: Boolean): Int = engine?.setCameraAWBLocked(locked) ?: NO_ENGINE

    override fun setCameraFocusAndExposureModeLocked(locked: Boolean): Int =
        engine?.setCameraFocusAndExposureModeLocked(locked) ?: NO_ENGINE

    override fun isCameraFocusAndExposureModeLocked(): Boolean = engine?.isCameraFocusAndExposureModeLocked() == true

    override fun getCameraExposureISO(): Float = engine?.getCameraExposureISO() ?: -10000f

    override fun getCameraExposureISORange(): FloatArray? = engine?.getCameraExposureISORange()

    override fun setCameraExposureISO(iso: Float): Int = engine?.setCameraExposureISO(iso) ?: NO_ENGINE

    override fun getCameraExposureDuration(): Float = engine?.getCameraExposureDuration() ?: -10000f

    override fun getCameraExposureDurationRange(): FloatArray? = engine?.getCameraExposureDurationRange()

    override fun setCameraExposureDuration(seconds: Float): Int = engine?.setCameraExposureDuration(seconds) ?: NO_ENGINE

    override fun getCameraExposureCompensation(): Float = engine?.getCameraExposureCompensation() ?: -10000f

    override fun setCameraExposureCompensation(compensation: Float): Int =
        engine?.setCameraExposureCompensation(compensation) ?: NO_ENGINE

    override fun getCameraLensPosition(): Float = engine?.getCameraLensPosition() ?: -10000f

    override fun setCameraLensPosition(position: Float): Int = engine?.setCameraLensPosition(position) ?: NO_ENGINE

    override fun getCameraTemperature(): Float = engine?.getCameraTemperature() ?: -10000f

    override fun setCameraTemperature(kelvin: Float): Int = engine?.setCameraTemperature(kelvin) ?: NO_ENGINE

    override fun getCameraTemperatureObservation(): CameraTemperatureObservation? = null

    override fun getCameraAwbBaseline(): CameraAwbBaseline? = null

    override fun getCameraAwbPresets(): List<CameraAwbPreset> = emptyList()

    override fun isCameraZoomSupported(): Boolean = engine?.isCameraZoomSupported() == true

    override fun getMaxZoom(): Float = engine?.getCameraMaxZoomFactor() ?: 1f

    override fun getCameraMaxZoomFactor(): Float = engine?.getCameraMaxZoomFactor() ?: -10000f

    override fun getCameraZoomFactor(): Float = engine?.getCameraZoomFactor() ?: -10000f

    override fun setZoom(zoom: Float): Float = engine?.setCameraZoomFactor(zoom) ?: -1f

    override fun isCameraTorchSupported(): Boolean = engine?.isCameraTorchSupported() == true

    override fun isCameraTorchOpen(): Boolean = engine?.isCameraTorchOpen() == true

    override fun setCameraTorchOn(on: Boolean): Int = engine?.setCameraTorchOn(on) ?: NO_ENGINE

    override fun getCameraStabilizationModes(): Set<CameraStabilizationMode> = emptySet()

    override fun getCameraStabilizationState(): CameraStabilizationState? = null

    /** Only OFF can be honoured, since the engine reports no stabilization modes. */
    override fun setCameraStabilizationMode(mode: CameraStabilizationMode): Int =
        if (mode == CameraStabilizationMode.OFF) 0 else -2

    override fun isCameraPreviewMirrorEnabled(): Boolean = previewMirror

    override fun setCameraPreviewMirrorEnabled(enabled: Boolean): Int {
        previewMirror = enabled
        frontCameraMirror.value = enabled
        return applyMirror()
    }

    override fun isCameraPublishMirrorEnabled(): Boolean = publishMirror

    override fun setCameraPublishMirrorEnabled(enabled: Boolean): Int {
        publishMirror = enabled
        return applyMirror()
    }

    override fun setFrontCameraMirrorEnabled(enabled: Boolean): Int {
        previewMirror = enabled
        frontCameraMirror.value = enabled
        // Kept for the next start, as AppCameraControllerCallbacks kind 11 (its file stays out) keeps it.
        CommonPrefs.getInstance().putBoolean(FRONT_MIRROR_KEY, enabled)
        return applyMirror()
    }

    override fun getFrontCameraMirrorEnabled(): StateFlow<Boolean> = frontCameraMirror

    /** Engine mirror modes: bit 0 mirrors the preview, bit 1 mirrors the published stream. */
    private fun applyMirror(): Int {
        val mode = (if (previewMirror) 1 else 0) or (if (publishMirror) 2 else 0)
        return engine?.setLocalVideoMirrorMode(mode) ?: NO_ENGINE
    }

    override fun setCaptureReplaceVideo(config: ThunderCaptureReplaceVideoConfig): Int =
        engine?.setCaptureReplaceVideo(config) ?: NO_ENGINE

    // ---- preview and frames ----

    override fun getThunderPreviewView(context: Context): View =
        previewView ?: ThunderPreviewView(context.applicationContext).also { previewView = it }

    override fun setLocalVideoCanvas(canvas: ThunderVideoCanvas): Int = engine?.setLocalVideoCanvas(canvas) ?: NO_ENGINE

    override fun setLocalCanvasScaleMode(mode: Int): Int {
        scaleMode = mode
        return engine?.setLocalCanvasScaleMode(mode) ?: NO_ENGINE
    }

    override fun getCurThunderVideoFrame(): Bitmap? = engine?.captureLocalScreenShot()

    override fun getCurThunderVideoFrameAsync(): CompletableFuture<Bitmap?> =
        CompletableFuture.supplyAsync({ getCurThunderVideoFrame() }, { newWorkerThread(it).start() })

    override fun registerVideoTextureObserver(observer: IVideoTextureObserver) {
        KLog.i(TAG, "registerVideoTextureObserver: $observer")
    }

    override fun unregisterVideoTextureObserver(observer: IVideoTextureObserver) {
        KLog.i(TAG, "unregisterVideoTextureObserver: $observer")
    }

    private var customVideoSource: ThunderCustomVideoSource? = null

    /** Hands the source to the engine; with [expected] set, only while that source is still the current one. */
    override fun setCustomVideoSourceAsync(
        source: ThunderCustomVideoSource?, expected: ThunderCustomVideoSource?,
    ): CompletableFuture<*> {
        val result = CompletableFuture<Unit>()
        val applies = expected == null || customVideoSource === expected
        val code = if (!applies) 0 else engine?.setCustomVideoSource(source) ?: NO_ENGINE
        if (code == 0) {
            if (applies) customVideoSource = source
            result.complete(Unit)
        } else result.completeExceptionally(IllegalStateException("setCustomVideoSource failed: $code"))
        return result.handle { r, e -> onCustomVideoSourceDone(this, r ?: Unit, e) }
    }

    override fun addVideoMaterial(
        id: String, path: String, x: Float, y: Float, width: Float, height: Float, viewWidth: Int, viewHeight: Int,
    ): VideoMaterialAddResult? = null

    override fun setPlayerAudioEnabled(id: String, enabled: Boolean) {}

    override fun setStreamEnabled(id: String, enabled: Boolean) {}

    override fun registerVideoMaterialAudioMixerObserverForDebug(): Boolean = false

    // ---- encoders ----

    override fun enableLocalVideoEncoder(enabled: Boolean): Int? = engine?.enableLocalVideoEncoder(enabled)

    private var audioEncoderEnabled = false

    override fun enableLocalAudioEncoder(enabled: Boolean): Int {
        val ret = engine?.enableLocalAudioEncoder(enabled) ?: return NO_ENGINE
        if (ret == 0) audioEncoderEnabled = enabled
        return ret
    }

    override fun isAudioEncoderEnabled(): Boolean = audioEncoderEnabled

    override fun registerVideoEncodedFrameObserver(observer: IVideoEncodedFrameObserver?) {
        engine?.registerVideoEncodedFrameObserver(observer)
    }

    override fun registerCameraEncodedFrameObserver(observer: ICameraEncodedFrameObserver?) {
        engine?.registerCameraEncodedFrameObserver(observer)
    }

    override fun registerAudioEncodedFrameObserver(observer: IAudioEncodedFrameObserver?) {
        engine?.registerAudioEncodedFrameObserver(observer)
    }

    // ---- audio ----

    override fun getMicState(): StateFlow<Boolean> = micState

    override fun getMicVolume(): StateFlow<Int> = micVolume

    /** The engine takes no microphone settings, so these report failure and keep the state. */
    override fun setMicVolume(volume: Int): Int = NO_ENGINE

    /** Hands the microphone capture back to the state micState holds, e.g. after a screen recording. */
    override fun restoreMicState(): Int = engine?.enableLocalAudioCapture(micState.value) ?: NO_ENGINE

    /** Mutes or opens the microphone capture for a while; micState keeps the user's choice for restoreMicState. */
    override fun setTemporaryMicMute(mute: Boolean): Int = engine?.enableLocalAudioCapture(!mute) ?: NO_ENGINE

    override fun enableMicPhone(enabled: Boolean): Int {
        val ret = engine?.enableLocalAudioCapture(enabled) ?: return NO_ENGINE
        if (ret == 0) micState.value = enabled
        return ret
    }

    /** The NDI sender's frame observer; written under pixelObserverLock. */
    private var pixelBufferObserver: IBeautyVideoPixelBufferObserver? = null
    private val pixelObserverLock = Any()

    /** The frame bridge's pixel-buffer sink: each rendered frame goes on to the current observer. */
    private val pixelBufferSink = object : PixelBufferListener {
        // Each frame carries its own size.
        override fun notifyFrame() = Unit

        override fun onVideoFrame(frame: ThunderVideoFrame, processed: Boolean) {
            synchronized(pixelObserverLock) { pixelBufferObserver }?.onVideoFrame(frame)
        }
    }

    /**
     * Makes the frame bridge's pixel-buffer stage (VideoFrameBridgeObserver "PixelBuffer/NDI") hand each
     * rendered frame to the observer, or clears the bridge's sink for null; the engine's own
     * observer slots stay with the bridge. A replaced observer is released outside the lock.
     * Without an engine only the observer is stored.
     */
    override fun registerVideoPixelBufferObserver(observer: IBeautyVideoPixelBufferObserver?) {
        val previous = synchronized(pixelObserverLock) {
            pixelBufferObserver.also { pixelBufferObserver = observer }
        }
        engine?.let { TextureFrameFacade.getInstance().bridge.frameBridge.frameSink = observer?.let { pixelBufferSink } }
        if (previous != null && previous !== observer) runCatching { previous.release() }
    }

    override fun setVoiceChanger(mode: Int): Int = engine?.setVoiceChanger(mode) ?: NO_ENGINE

    override fun setAudioConfig(profile: Int, commutMode: Int, scenarioMode: Int): Int =
        engine?.setAudioConfig(profile, commutMode, scenarioMode) ?: NO_ENGINE

    override fun setAudioSourceType(type: Int): Int = engine?.setAudioSourceType(type) ?: NO_ENGINE

    override fun setPlaybackAudioFrameParameters(sampleRate: Int, channel: Int, mode: Int, samplesPerCall: Int): Int =
        NO_ENGINE

    /** The mixed-audio observers (the NDI sender's, a recording's), each until its own unregister. */
    private val mixedAudioObservers = CopyOnWriteArraySet<IAudioFrameObserver>()

    /** Holds the engine's one audio slot while any observer is registered and hands each buffer to all of them. */
    private val mixedAudio = object : IAudioFrameObserver {
        override fun onRecordAudioFrame(
            buffer: ByteBuffer, samples: Int, bytesPerSample: Int, channels: Int, sampleRate: Int,
            renderTimeMs: Long, ntpTimeMs: Long, syncType: Int,
        ): Boolean {
            mixedAudioObservers.forEach {
                it.onRecordAudioFrame(buffer.duplicate(), samples, bytesPerSample, channels, sampleRate, renderTimeMs, ntpTimeMs, syncType)
            }
            return true
        }

        override fun onPlaybackAudioFrame(
            buffer: ByteBuffer, samples: Int, bytesPerSample: Int, channels: Int, sampleRate: Int, renderTimeMs: Long,
        ): Boolean {
            mixedAudioObservers.forEach {
                it.onPlaybackAudioFrame(buffer.duplicate(), samples, bytesPerSample, channels, sampleRate, renderTimeMs)
            }
            return true
        }

        override fun onPlaybackAudioFrameBeforeMixing(
            uid: String?, buffer: ByteBuffer, samples: Int, bytesPerSample: Int, channels: Int, sampleRate: Int,
        ): Boolean {
            mixedAudioObservers.forEach {
                it.onPlaybackAudioFrameBeforeMixing(uid, buffer.duplicate(), samples, bytesPerSample, channels, sampleRate)
            }
            return true
        }
    }

    override fun registerMixedAudioFrameObserver(observer: IAudioFrameObserver) = synchronized(mixedAudioObservers) {
        mixedAudioObservers.add(observer)
        engine?.registerAudioFrameObserver(mixedAudio)
        Unit
    }

    /** Drops only this observer; the engine's slot is cleared once none is left. */
    override fun unregisterMixedAudioFrameObserver(observer: IAudioFrameObserver) = synchronized(mixedAudioObservers) {
        if (mixedAudioObservers.remove(observer) && mixedAudioObservers.isEmpty()) engine?.registerAudioFrameObserver(null)
        Unit
    }

    override fun addAudioRecordListener(listener: AudioRecordStateListener) = eventHandler.addAudioRecordListener(listener)

    override fun removeAudioRecordListener(listener: AudioRecordStateListener) =
        eventHandler.removeAudioRecordListener(listener)

    override fun startAudioRecord(filePath: String, fileType: Int, sampleRate: Int, channels: Int): Int =
        engine?.startAudioRecord(filePath, fileType, sampleRate, channels) ?: NO_ENGINE

    override fun stopAudioRecord(): Int = engine?.stopAudioRecord() ?: NO_ENGINE

    override fun createAudioFilePlayer(): ThunderAudioFilePlayer? = engine?.createAudioFilePlayer()

    override fun destroyAudioFilePlayer(player: ThunderAudioFilePlayer?) {
        engine?.destroyAudioFilePlayer(player)
    }

    // ---- PC link ----

    override fun sendVirtualCameraMessage(cid: String?, traceId: Int, msgType: Int, data: ByteArray?, len: Int): Int {
        KLog.i(TAG, "sendVirtualCameraMessage: no PC link in this engine, cid=$cid msgType=$msgType len=$len")
        return NO_ENGINE
    }
}
