/*
 * Drives the video effect service's face identifier from an enabled flag. Construction switches
 * identification on with a 0.5 interval and attaches the listener. It then launches a collector on
 * the given scope. For every value of the enabled flow, the collector notifies the callback and
 * sets identification to match.
 */
package tv.athena.live.beauty.component.common.faceindentifier

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

import tv.athena.live.videoeffect.api.IVideoEffectService

import unnamed.BeautyLog
import unnamed.FaceIdentifyCallback
import unnamed.FaceIdentifyListener

/**
 * 人脸识别能力控制
 */
class FaceIdentifierRepository(
    scope: CoroutineScope,
    private val videoEffectService: IVideoEffectService,
    private val callback: FaceIdentifyCallback,
) {

    var identifyCount = 0

    private val mutableFaceResult = MutableStateFlow(false)

    val faceResult = mutableFaceResult

    private val enabledFlow = MutableStateFlow(false)

    val enabled = enabledFlow

    private val faceIdentifyListener = FaceIdentifyListener(this)

    init {
        BeautyLog.logInfo("FaceIdentifierRepository", "init , faceIdentifier=${videoEffectService.faceIdentifier}")

        videoEffectService.faceIdentifier?.apply {
            enableIdentify(true)
            setIdentifyInterval(0.5)
            setFaceIdentifyListener(faceIdentifyListener)
        }
        // The collector first receives the initial false, so the identification enabled above is
        // switched off once this coroutine runs and stays off until enabled becomes true.
        scope.launch {
            runFaceIdentifier()
        }
    }

    /**
     * 根据beauty的 enabledFlow 来设置 videoEffectService人脸识别开关
     */
    private suspend fun FaceIdentifierRepository.runFaceIdentifier() {
        enabledFlow.collect {
            callback.onStarted(it)
            videoEffectService.faceIdentifier?.enableIdentify(it)
            log("runFaceIdentifier enableIdentify=$it")
        }
    }

    /** Face identification on (the intelligent shape calculation reads the face). */
    fun start() {
        enabledFlow.value = true
    }

    fun stop() {
        enabledFlow.value = false
    }

    private fun log(msg: String) {
        BeautyLog.logInfo("FaceIdentifierRepository", msg)
    }
}
