/*
 * Backs the face-adjust page (FaceAdjustEffectFragment). effectRepository publishes the three lists
 * the page shows: the detail-face topic groups (provider beauty flow), the skin beauty effects
 * (provider buffing flow) and the intelligent-shape render effect (first of the provider's selected
 * pair). The other flows are the component states the page redraws on: the face repository's self
 * face and its params, the chosen topic, the component's repositories, the current middle item
 * and the new-beauty switch event.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import com.yy.yycampro.baselib.framework.baseview.MediaPermissionActivity
import kotlin.coroutines.resume
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.DownloadState
import unnamed.EditEffectItem
import unnamed.StateProvider

/** The lists of one face-adjust page build. */
data class FaceAdjustEffectData(
    val topicEffects: List<EffectGroup>?,
    val beautyEffects: List<ServerEffect>?,
    val intelligentShapeEffects: List<ServerEffect>?
)

/** Combines the provider's face-adjust lists; every change of one of them emits a new build. */
class FaceAdjustEffectRepository(provider: StateProvider) {
    val effectData: Flow<FaceAdjustEffectData> = combine(
        provider.getBeautyFlow(),
        provider.getBuffingFlow(),
        provider.getSelectedFlow()
    ) { topics, beauty, shape ->
        FaceAdjustEffectData(topics, beauty, shape?.let { listOf(it.first) })
    }
}

@OptIn(ExperimentalCoroutinesApi::class)
class FaceAdjustViewModel(
    val beautyManager2: BeautyManager,
    private val beautyComponent: BeautyComponentViewModel
) : ViewModel() {

    val effectRepository: FaceAdjustEffectRepository? = FaceAdjustEffectRepository(beautyManager2.provider)

    /** The face repository the component built for the current user, or null before it exists. */
    fun getFaceEffectRepository(): FaceEffectRepository? = beautyComponent.faceEffectState.value

    val selfFaceFlow: Flow<Any?> = beautyComponent.faceEffectState.flatMapLatest { it?.selfFaceEffect ?: flowOf(null) }

    val selfFaceInfoFlow: Flow<Any?> = beautyComponent.faceEffectState.flatMapLatest { it?.curFaceEffectUseParams ?: flowOf(null) }

    val topicFlow: Flow<String> = beautyComponent.lastServerChooseParam

    val itemsFlow: Flow<List<Any>> = beautyComponent.effectDataList

    val effectFlow: Flow<ServerEffect?> = beautyComponent.currentMiddleItem

    val faceAdjustFlow: Flow<Boolean> = beautyComponent.switchNewBeautyEvent

    /** A clicked list effect becomes the component's current middle item. */
    fun onItemClick(effect: ServerEffect) {
        BeautyLog.logInfo(TAG, "[onItemClick] effect:$effect")
        beautyComponent.updateCurrentMiddleItem(effect)
    }

    /**
     * A clicked face-shape effect (瘦脸, 大眼, 瘦鼻) becomes the edited item of the face repository:
     * its parameter (the effect's topic name) at the value the current face effect holds, 0 before
     * it holds one.
     */
    suspend fun editFaceParam(effect: ServerEffect) {
        val paramName = effect.topicName?.takeIf { it.isNotEmpty() } ?: return
        val faceRepository = getFaceEffectRepository() ?: return
        val value = faceRepository.curFaceEffect.value?.paramsFlow?.value?.get(paramName)?.curValue ?: 0f
        faceRepository.updateCurEditEffectItem(
            EditEffectItem(effect.id, effect.name, paramName, "faceList", value, effect.minValue, effect.maxValue, null)
        )
    }

    /**
     * A clicked skin beauty effect becomes the edited item: its parameter (the effect's topic name)
     * of the skin repository, at the clicked position; nothing happens before that repository
     * lists the parameter.
     */
    suspend fun applyEffect(effect: ServerEffect, position: Int) {
        val editItem = beautyComponent.skinEffectState.value?.getBeautyEditEffectItem(position, effect.topicName.orEmpty())
        BeautyLog.logInfo(TAG, "[applyEffect] effect:$effect, editItem:$editItem")
        editItem ?: return
        beautyComponent.editItemState.value?.updateCurEditEffectItem(editItem, false)
    }

    /**
     * Downloads the intelligent-shape effects (the render and the calculation package of the
     * provider's pair) through the component's IntelligentManage; a failure of either, or no
     * manager, is a Failure.
     */
    suspend fun downloadEffect(effect: ServerEffect): Result<ServerEffect> {
        val manage = beautyComponent.intelligentEffectState.value ?: return Result.Failure(message = "no intelligent manage")
        manage.ensureIntelligentPrepare()
        val render = manage.renderEffectState.value
        val calculate = manage.calculateEffectState.value
        BeautyLog.logInfo(TAG, "[downloadEffect] effect:$effect, render:$render, calculate:$calculate")
        return if (render is DownloadState.Success && calculate is DownloadState.Success) {
            Result.Success(effect)
        } else {
            Result.Failure(message = "render:$render, calculate:$calculate")
        }
    }

    /** Asks the camera permission that the face calculation needs; true once the user allows it. */
    suspend fun requestPermission(activity: FragmentActivity?): Boolean {
        val host = activity as? MediaPermissionActivity ?: return false
        return suspendCancellableCoroutine { cont ->
            host.checkCameraPermissions { allowed -> if (cont.isActive) cont.resume(allowed) }
        }
    }

    companion object {
        private const val TAG = "FaceAdjustViewModel"
    }
}
