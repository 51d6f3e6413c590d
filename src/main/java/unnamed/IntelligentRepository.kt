/*
 * Keeps the latest calculated face effect, a loading flag, a calculation value and the selected
 * sex in state flows, and each setter logs before it emits.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.ServerEffect

class IntelligentRepository(scope: CoroutineScope) {

    companion object {
        const val TAG = "IntelligentRepository"
    }

    /** The calculation effect, which the shape render loads on its shaping render. */
    val effectFlow = MutableStateFlow<FaceEffect?>(null)

    val loadingFlow = MutableStateFlow(false)

    val calculateFlow = MutableStateFlow<Any?>(null)


    fun applyCalculateEffect(effect: FaceEffect) {

        BeautyLog.logInfo(TAG, "[applyIntelligentCalculateEffect] $effect")
        // A StateFlow ignores an effect equal to the current one, so collectors see no repeat.
        effectFlow.tryEmit(effect)
    }

    /**
     *
     * @param isMan true 男 false 女
     */
    fun selectSex(isMan: Boolean?) {

        BeautyLog.logInfo(TAG, "[selectSex] isMan:$isMan")
        // Encodes true as 1 and false as 2, and passes null through as no selection.
        sexFlow.tryEmit(
            isMan?.let {
                if (it) {
                    1
                } else {
                    2
                }
            }
        )
    }

    var selectedSex: Int? = null

    /** Whether the user chose AI shaping in the prepare dialog (its OK sets it, its close clears it). */
    var isEnableAiShape = false

    /** Each prepare OK asks for the calculation screen once; the prepare dialog opens it. */
    val calculateRequest = MutableSharedFlow<BeautyMode?>(extraBufferCapacity = 1)

    /** The prepare dialog's OK in [beautyMode]: the calculation screen is asked for. */
    fun shapePrepareOK(beautyMode: BeautyMode?) {
        BeautyLog.logInfo(TAG, "[shapePrepareOK] beautyMode:$beautyMode, aiShape:$isEnableAiShape")
        calculateRequest.tryEmit(beautyMode)
    }

    /** Each close of the prepare dialog asks it to hide once; the prepare dialog dismisses itself. */
    val prepareHideRequest = MutableSharedFlow<BeautyMode?>(extraBufferCapacity = 1)

    /** The prepare dialog's close in [beautyMode]: the dialog is asked to hide. */
    fun hidePrepareDialog(beautyMode: BeautyMode?) {
        BeautyLog.logInfo(TAG, "[hidePrepareDialog] beautyMode:$beautyMode, aiShape:$isEnableAiShape")
        prepareHideRequest.tryEmit(beautyMode)
    }

    /**
     * A prepare-dialog choice to stay without the measurement: [effect], loaded for [beautyMode]
     * from [provider], becomes the face effect as it comes (美颜) or as the user's own shape (美型).
     */
    class StayRequest(val beautyMode: BeautyMode?, val effect: ServerEffect?, val provider: StateProvider?, val asOwnShape: Boolean)

    /** Each 美颜 or 美型 of the prepare dialog, once; IntelligentManage applies it. */
    val stayRequest = MutableSharedFlow<StayRequest>(extraBufferCapacity = 1)

    /** The prepare dialog's 美颜: the intelligent shape effect, unmeasured, as the face effect. */
    fun stayAndBeauty(beautyMode: BeautyMode?, serverEffect: ServerEffect?, provider: StateProvider?) {
        BeautyLog.logInfo(TAG, "[stayAndBeauty] beautyMode:$beautyMode, effect:$serverEffect")
        stayRequest.tryEmit(StayRequest(beautyMode, serverEffect, provider, false))
    }

    /** The prepare dialog's 美型: the intelligent shape effect, unmeasured, as the user's own shape. */
    fun stayAndShape(beautyMode: BeautyMode?, serverEffect: ServerEffect?, provider: StateProvider?) {
        BeautyLog.logInfo(TAG, "[stayAndShape] beautyMode:$beautyMode, effect:$serverEffect")
        stayRequest.tryEmit(StayRequest(beautyMode, serverEffect, provider, true))
    }

    /** Outside Natural mode the prepare dialog starts with AI shaping as [enable] says. */
    fun ensureUseAiShape(enable: Boolean) {
        BeautyLog.logInfo(TAG, "[ensureUseAiShape] $enable")
        isEnableAiShape = enable
    }

    /** The running calculation's measured params and its result; cleared when its screen closes. */
    val shapeParamsFlow = MutableStateFlow<Map<*, *>?>(null)
    val shapeResultFlow = MutableStateFlow<IntelligentCorrection?>(null)

    fun setShapeParams(params: Map<*, *>?) {
        BeautyLog.logInfo(TAG, "[setShapeParams] $params")
        shapeParamsFlow.value = params
    }

    fun setShapeResult(result: IntelligentCorrection?) {
        BeautyLog.logInfo(TAG, "[setShapeResult] $result")
        shapeResultFlow.value = result
    }

    fun setCalculating(calculating: Boolean) {
        BeautyLog.logInfo(TAG, "[setCalculating] $calculating")
        loadingFlow.value = calculating
    }

    /** Whether the calculation screen runs (IntelligentShapeViewModel.setIntelligentShapeStatus). */
    val shapeStatusFlow = MutableStateFlow(false)

    internal val sexFlow = MutableStateFlow<Int?>(null)
}
