/*
 * Runs the intelligent face-shape flow for a beauty view model. applyIntelligentCalculateEffect
 * pauses the other renderers, starts collecting the shape render's correction results through
 * IntelligentShapeCollector, applies the calculation effect, starts a CameraDirectionTimer and
 * moves to the front camera. When the collector sees a usable frame, it calls
 * renderIntelligentShapeEffect, which applies the render effect and stores it in currentEffect.
 * renderIntelligentShape later hands that effect to the face effect state and stops face
 * detection. The collector and the timers share the public flows, timers and faceParams.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.intelligent

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.render.IntelligentShapeRender
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.CameraDirectionTimer
import unnamed.CommonHelpers
import unnamed.CacheDir
import unnamed.EffectConverter
import unnamed.FaceEffect
import unnamed.IntelligentCorrection
import unnamed.IntelligentRepository
import unnamed.LogUtil
import unnamed.SimulationTimer

class IntelligentShapeViewModel(
    private val componentHost: BeautyManager,
    val beautyComponent: BeautyComponentViewModel
) : ViewModel() {


    /**
     * cameraApi may be null, so the camera switch below checks it before use.
     */
    val cameraApi = componentHost.store.getYlkCameraApi()
    private val effectStateSource = componentHost.provider
    private val videoEffectService = componentHost.store.getVideoEffectService()
    private val fileDownloadProvider = componentHost.config.fileDownloadProvider
    val effectRepository = LoadEffectUtils

    /**
     * Only renderIntelligentShapeEffect sets this, and renderIntelligentShape does nothing while
     * it is null.
     */
    private var currentEffect: FaceEffect? = null
    /**
     * Set to true only when this view model switched a rear camera to the front; it is used here
     * only in the log.
     */
    var hasSwitchCamera = false

    /**
     * Holds at most two tip strings from the collector; it stays null until a frame fails a check.
     */
    val correctionTipsFlow = kotlinx.coroutines.flow.MutableStateFlow<List<String>?>(null)
    /**
     * The collector resets this to 0 when a frame passes every check and the simulation timer
     * starts.
     */
    val progressFlow = kotlinx.coroutines.flow.MutableStateFlow<Int?>(null)
    val calculateEffectFlow = kotlinx.coroutines.flow.MutableStateFlow<String?>(null)
    var faceParams: IntelligentCorrection? = null

    /**
     * Both timers are public because the collector cancels updateTimer and assigns
     * simulationTimer; each timer is built with this view model.
     */
    var simulationTimer: SimulationTimer? = null
    var updateTimer: CameraDirectionTimer? = null
    private var correctionJob: Job? = null


    /**
     * Pauses the renderers, starts collecting correction results, then loads the calculation
     * effect from the second item of the status state and applies it through the repository. Any
     * early return leaves the renderers held and the collector running.
     */
    suspend fun applyIntelligentCalculateEffect() {
        BeautyLog.logInfo(
            "IntelligentShape",
            "[IntelligentShapeViewModel] [applyIntelligentCalculateEffect]"
        )
        holdOnRender(true)

        // Launched separately because collect suspends until the flow ends or viewModelScope is
        // cancelled; calling it inline would block every step below.
        correctionJob?.cancel()
        correctionJob = viewModelScope.launch {
            handleIntelligentCorrection()
        }

        // In the status pair, second is the calculation effect used here and first is the render
        // effect used by renderIntelligentShapeEffect.
        val suc = effectStateSource.getSelectedFlow().value
        val serverEffect: ServerEffect = suc?.second ?: run {
            BeautyLog.logError(
                "IntelligentShape",
                "[IntelligentShapeViewModel] [applyIntelligentCalculateEffect] but not found calcuate effect"
            )
            return
        }

        val effectPack = EffectConverter.toEffectPack(serverEffect)
        val config = effectRepository.loadEffectConfigFile(
            CacheDir.ShapeCache,
            effectPack,
            videoEffectService,
            fileDownloadProvider!!
        )

        if (config == null) {
            BeautyLog.logInfo(
                "IntelligentShape",
                "[IntelligentShapeViewModel] [applyIntelligentCalculateEffect] can not load calculate file"
            )
            return
        }

        val effect = FaceEffect(
            serverEffect.id, serverEffect.id,
            serverEffect.name, config
        )

        // If the repository is null, the apply is skipped, but the direction timer below still
        // starts.
        getRepository()?.applyCalculateEffect(effect)

        // Each call cancels the previous timer before replacing the timer reference.
        updateTimer?.cancel()
        updateTimer = CameraDirectionTimer(this)
        calculateEffectFlow.value = null
        updateTimer?.start()

        // 切换到前置摄像头
        if (cameraApi != null && !cameraApi.isFrontCamera()) {
            hasSwitchCamera = true
            cameraApi.switchCamera()
        }

        BeautyLog.logInfo(
            "IntelligentShape",
            "[IntelligentShapeViewModel] [updateCameraDirection] isFrontCamera = ${cameraApi?.isFrontCamera()} " +
                    "- hasSwitchCamera = $hasSwitchCamera"
        )

        BeautyLog.logInfo(
            "IntelligentShape",
            "[IntelligentShapeViewModel] [applyIntelligentCalculateEffect] " + "faceEffect = $effect"
        )
    }

    /**
     * Returns without collecting when there is no shape render, so no tips or success path will
     * follow.
     */
    private suspend fun handleIntelligentCorrection() {
        val shapeRender = getShapeRender() ?: run {
            BeautyLog.logInfo(
                "IntelligentShape",
                "[IntelligentShapeViewModel] [handleIntelligentCorrection] but mIntelligentShapeRender == null"
            )
            return
        }
        shapeRender.shapeState.collect(IntelligentShapeCollector(this))
    }

    /**
     * Loads the render effect from the first item of the status state into the shape cache and
     * builds a FaceEffect whose first two arguments are both the server id. It returns early if
     * the effect or its config is missing.
     */
    suspend fun renderIntelligentShapeEffect(params: IntelligentCorrection) {
        val serverEffect: ServerEffect = effectStateSource.getSelectedFlow().value?.first ?: run {
            BeautyLog.logError(
                "IntelligentShape",
                "[IntelligentShapeViewModel] [renderIntelligentShapeEffect] but renderEffect not found"
            )
            return
        }

        val config = effectRepository.loadEffectConfigFile(
            CacheDir.ShapeCache,
            EffectConverter.toEffectPack(serverEffect),
            videoEffectService,
            fileDownloadProvider!!
        )

        if (config == null) {
            BeautyLog.logInfo(
                "IntelligentShape",
                "[IntelligentShapeViewModel] [renderIntelligentShapeEffect] can not load renderEffect to EffectFile"
            )
            return
        }

        val effect = FaceEffect(
            serverEffect.id, serverEffect.id,
            serverEffect.name, config
        )
        BeautyLog.logInfo(
            "IntelligentShape",
            "[IntelligentShapeViewModel] [renderIntelligentShapeEffect] faceEffect:$effect"
        )

        // The effect is applied with the frame's userParams, pushed to the part-light state, and
        // kept in currentEffect so renderIntelligentShape can commit it later.
        @Suppress("UNCHECKED_CAST")
        getShapeRender()?.renderIntelligentShapeEffect(effect, params.userParams as HashMap<String, Any?>)
        beautyComponent.partLightEffectState.value?.updateFaceEffect(effect)
        currentEffect = effect
    }

    /**
     * Returns null when intelligentEffectState has no value, and callers then skip their work.
     */
    fun getRepository(): IntelligentRepository? {
        return beautyComponent.intelligentEffectState.value?.orientationState
    }

    fun getShapeRender(): IntelligentShapeRender? {
        return beautyComponent.intelligentEffectState.value?.effectRender
    }


    /**
     * Passes the same flag to the face, filter and body renderers and to the effect and gesture
     * component APIs; components that are not found are skipped.
     */
    fun holdOnRender(holdOn: Boolean) {
        beautyComponent.apply {
            LogUtil.logBoolean("[holdOnRender] holdOn:", "IntelligentShapeViewModel", holdOn)
            BeautyLog.logInfo(
                "BeautyComponentViewModel",
                "[holdOnRenderByIntelligent] holdOn:$holdOn"
            )
            faceRenderManage?.holdOn(holdOn)
            filterRenderManage?.holdOn(holdOn)
            bodyEffectState.value?.holdOn(holdOn)
            componentHost.componentManager
                .getComponentApi(IEffectComponentApi::class.java)?.holdOnRender(holdOn)
            componentHost.componentManager
                .getComponentApi(IGestureComponentApi::class.java)?.holdOnRender(holdOn)
        }
    }


    /**
     * Holds or releases the video renders of the intelligent shape render, the beauty render and
     * the effect render together, following isTouching.
     */
    fun setOneClickOriginalImage(isTouching: Boolean) {
        beautyComponent.intelligentEffectState.value?.let { manage ->
            val component = beautyComponent
            LogUtil.logBoolean("[oneClickOriginalImage] isTouching:", "IntelligentManage", isTouching)
            manage.effectRender?.let {
                LogUtil.logBoolean("[holdOnRender] holdOn:", "IntelligentShapeRender", isTouching)
                it.effectRender?.holdOn(isTouching)
            }
            component.skinRenderManage?.let {
                LogUtil.logBoolean("[holdOnRender] holdOn:", "BeautyEffectRender", isTouching)
                it.effectRender?.holdOn(isTouching)
            }
            component.faceRenderManage?.effectRender?.holdOn(isTouching)
        }
    }


    /**
     * Commits the stored effect as the face effect. It does nothing until
     * renderIntelligentShapeEffect has run.
     */
    suspend fun renderIntelligentShape() {
        val faceEffect = currentEffect ?: run {
            return
        }
        CommonHelpers.logFlowValue(
            faceEffect.paramsFlow,
            StringBuilder("[IntelligentShapeViewModel] [renderIntelligentShape] params = "),
            "IntelligentShape"
        )

        beautyComponent.editItemState.value?.updateCurEditEffectItem(null, false)

        // The order matters: the preview effect is destroyed and body effects reset before the
        // shape effect reaches the face state, so the part-light update reads the face state's new
        // current effect.
        getShapeRender()?.destroyEffect()
        beautyComponent.bodyEffectState.value?.reset()
        beautyComponent.faceEffectState.value?.applyIntelligentShapeEffect(faceEffect)
        // Only the face renderer is released here, while holdOnRender(true) also held the filter,
        // body, effect and gesture renders.
        beautyComponent.faceRenderManage?.holdOn(false)
        beautyComponent.partLightEffectState.value?.updateFaceEffect(beautyComponent.faceEffectState.value?.curFaceEffect?.value)

        // Face detection is stopped last, after the effect has been committed.
        val faceDetector = componentHost.store.getFaceDetector()
        faceDetector.stop()
    }

    /**
     * Does nothing when the repository is null.
     */
    fun setIntelligentShapeStatus(status: Boolean) {
        BeautyLog.logInfo(
            "IntelligentShape",
            "[IntelligentShapeViewModel] [setIntelligentShapeStatus] $status"
        )
        getRepository()?.let {
            LogUtil.logBoolean("[setIntelligentShapeStatus] ", "IntelligentRepository", status)
            it.shapeStatusFlow.tryEmit(status)
        }
    }

    /**
     * true starts the calculation flow and false commits the current effect; both run in
     * viewModelScope.
     */
    fun test(enable: Boolean) {
        if (enable) {
            viewModelScope.launch {
                applyIntelligentCalculateEffect()
            }
            return
        }
        viewModelScope.launch {
            renderIntelligentShape()
        }
    }

    /** The shape render, whose preview is released when the calculation screen closes. */
    val effectRender: IntelligentShapeRender? get() = getShapeRender()

    /** The accepted face measurements once the calculation has finished; null before. */
    val shapeResultFlow = MutableStateFlow<IntelligentCorrection?>(null)

    /** The calculation's progress simulation, which the collector starts on a usable frame. */
    val calculateTimer: SimulationTimer? get() = simulationTimer

    /** The calculation's time limit, started by startCountDown. */
    var timeoutTimer: Job? = null

    fun setCalculating(calculating: Boolean) {
        getRepository()?.setCalculating(calculating)
    }

    /** 开启计算: face detection on, then the calculation effect on the shape render. */
    suspend fun startCalculateEffect(activity: FragmentActivity?) {
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeViewModel] [startCalculateEffect] activity:$activity")
        componentHost.store.getFaceDetector().start()
        setCalculating(true)
        applyIntelligentCalculateEffect()
    }

    /** Stops the calculation when no usable face came within CALCULATE_TIMEOUT_MS. */
    fun startCountDown() {
        timeoutTimer?.cancel()
        timeoutTimer = viewModelScope.launch {
            delay(CALCULATE_TIMEOUT_MS)
            if (faceParams == null) {
                BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeViewModel] [startCountDown] timeout")
                stopCalculateEffect()
            }
        }
    }

    /** Called by the simulation timer at 100: the measured shape is the result and is applied. */
    suspend fun finishCalculate() {
        val params = faceParams ?: return
        shapeResultFlow.value = params
        getRepository()?.setShapeParams(params.userParams)
        getRepository()?.setShapeResult(params)
        calculateEffectFlow.value = params.faceData
        userExitAndSaveIntelligentShape()
    }

    /** The close button: the calculation stops, face detection ends and the renders are released. */
    fun stopCalculateEffect() {
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeViewModel] [stopCalculateEffect]")
        updateTimer?.cancel()
        correctionJob?.cancel()
        simulationTimer?.cancel()
        timeoutTimer?.cancel()
        getShapeRender()?.destroyEffect()
        holdOnRender(false)
        setCalculating(false)
        componentHost.store.getFaceDetector().stop()
    }

    fun showOriginImage() = setOneClickOriginalImage(true)

    fun showFaceEffectImage() = setOneClickOriginalImage(false)

    /** 衣服试穿: the shape data lists no garment effect, so the preview stays the face alone. */
    fun tryOnCloth() {
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeViewModel] [tryOnCloth] no garment effect")
    }

    /** 脖子线: the shaping render's Debug drawing (the measured lines) on or off. */
    fun setNeckLineVisible(visible: Boolean) {
        getShapeRender()?.shapingRender?.setFilterBoolParam(0, "Debug", visible, null)
    }

    fun userExitWithoutSave() {
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeViewModel] [userExitWithoutSave]")
        stopCalculateEffect()
    }

    /**
     * Keeps the measured shape as the user's intelligent info and commits the shape effect to the
     * face effects, on the host's scope so that closing the screen does not cut it off.
     */
    fun userExitAndSaveIntelligentShape() {
        BeautyLog.logInfo("IntelligentShape", "[IntelligentShapeViewModel] [userExitAndSaveIntelligentShape] params:$faceParams")
        val params = faceParams ?: return
        getRepository()?.calculateFlow?.value = params.faceData
        holdOnRender(false)
        componentHost.scope.launch { renderIntelligentShape() }
    }

    /** 恢复默认: the shape effect again with the measured params. */
    fun recoveryDefault() {
        val params = faceParams ?: return
        viewModelScope.launch { renderIntelligentShapeEffect(params) }
    }

    companion object {
        private const val CALCULATE_TIMEOUT_MS = 30_000L
    }
}
