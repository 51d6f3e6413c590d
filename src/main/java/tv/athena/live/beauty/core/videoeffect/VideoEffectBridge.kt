/*
 * Sets up the video effect service at construction time and relays the Thunder engine's preview
 * start and stop events to the callbacks held in ThunderEventDispatcher. When rendering effects
 * are enabled, the constructor initialises the service with synchronous face detection on the main
 * looper. It then restores the saved copy-texture flag and registers this object as a preview
 * listener. When effects are disabled, this object is not registered as a listener here. A private
 * flag drops repeated start or stop events, so each transition reaches the callbacks once.
 */
package tv.athena.live.beauty.core.videoeffect

import android.os.Looper
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.videoeffect.api.FaceDetectionThreadMode
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.AxisCenter
import unnamed.BeautyLog
import unnamed.EffectDelegate
import unnamed.EffectInitParam
import unnamed.PreviewListener
import unnamed.SharedPrefsUtils
import unnamed.RenderProducerHolder
import unnamed.ThunderPreviewState

/**
 * 初始化视频特效服务，并把 Thunder 引擎的预览事件转发给已注册的回调
 */
class VideoEffectBridge(config: ILiveBeautyConfig) : PreviewListener {

    /**
     * Although lazy, it is read while the init block builds its parameters, so it is created
     * during construction whether or not effects are enabled.
     */
    private val thunderEngineAdapter by lazy { RenderProducerHolder() }
    /**
     * May be null, and every use goes through a safe call, so a missing service reduces
     * initialisation to logging.
     */
    val videoEffectService = AxisCenter.instance.getService(IVideoEffectService::class.java)
    /**
     * Holds the last preview state this instance forwarded and is used to drop duplicate events.
     */
    private var previewActive: Boolean = false

    init {
        val initParam = EffectInitParam(
            context = config.context,
            thunderEngineAdapter = thunderEngineAdapter,
            detectionThreadMode = FaceDetectionThreadMode.SYNC,
            logDelegate = EffectDelegate(),
            eventLooper = Looper.getMainLooper(),
            vn2ABValue = config.vn2ABValue
        )
        if (config.renderEffectEnable) {
            BeautyLog.logInfo(TAG, "Init: $initParam")
            videoEffectService?.init(initParam)
            // Restores a flag kept in default shared preferences, falling back to false when the
            // key was never written.
            val onlyCopyTexture = SharedPrefsUtils.getBooleanSafe(
                SharedPrefsUtils.getDefaultPreferences(),
                "sp_key_only_copy_texture",
                false
            )
            BeautyLog.logInfo(TAG, "Init: restore onlyCopyTexture=$onlyCopyTexture")
            videoEffectService?.onlyCopyTexture(onlyCopyTexture)

            val thunderEngineApi =
                AxisCenter.instance.getService(IAthThunderEngineApi::class.java)

            // Registered only after the service setup above has run.
            thunderEngineApi?.addPreviewListener(this)
        } else {
            BeautyLog.logWarn(TAG, "Init: ignore, renderEffectEnable=false")
        }
    }

    override fun onStartPreview() {
        BeautyLog.logInfo(TAG, "onStartPreview")
        // A second start with no stop in between is ignored. For example, the sequence start,
        // start, stop forwards one start and one stop.
        if (!previewActive) {
            previewActive = true
            ThunderPreviewState.isPreviewStarted = true
            for (callback in ThunderPreviewState.callbacks) {
                callback.onStartPreview()
            }
        }
    }

    override fun onStopPreview() {
        BeautyLog.logInfo(TAG, "onStopPreview")
        // A stop with no forwarded start before it is ignored, so isPreviewing is not cleared
        // twice.
        if (previewActive) {
            previewActive = false
            ThunderPreviewState.isPreviewStarted = false
            for (callback in ThunderPreviewState.callbacks) {
                callback.onStopPreview()
            }
        }
    }

    companion object {
        private const val TAG = "VideoEffectBridge"
    }
}
