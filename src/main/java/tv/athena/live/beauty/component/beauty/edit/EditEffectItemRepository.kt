/*
 * Holds the part light makeup item being edited in a StateFlow and, unless told otherwise,
 * forwards each update to whichever PartLightEffectRepository listenerFlow currently holds.
 */
package tv.athena.live.beauty.component.beauty.edit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import tv.athena.live.beauty.ui.business.effect.kind.PartLightEffectRepository
import tv.athena.live.beauty.utils.FlowUtils

import unnamed.BeautyLog
import unnamed.EditEffectItem

/**
 * 部位轻妆编辑：EditEffectItem 的数据管理
 */
class EditEffectItemRepository(
    scope: CoroutineScope,
    /**
     * 更新业务事件
     */
    private val listenerFlow: StateFlow<PartLightEffectRepository?>
) {
    /**
     * This must stay declared before curEditEffectParam, which reads it during construction.
     */
    val editParamInput = MutableStateFlow<EditEffectItem?>(null)

    /**
     * 更新数据
     */
    suspend fun updateCurEditEffectItem(param: EditEffectItem?, ignoreChangePartLight: Boolean) {
        BeautyLog.logInfo(
            TAG,
            "[updateCurEditEffectItem] param=$param, ignoreChangePartLight:$ignoreChangePartLight"
        )

        editParamInput.emit(param)
        // The local flow is updated first, and the listener is skipped when ignoreChangePartLight
        // is true or listenerFlow holds null.
        if (!ignoreChangePartLight) {
            listenerFlow.value?.updateEditEffectItem(param)
        }
    }

    /**
     * 当前正在编辑部位轻妆的数据
     */
    val curEditEffectParam = FlowUtils.mapState(editParamInput, scope) { it }

    /**
     * Created on first access, starting as false.
     */
    val curEffectParamPrepare by lazy {
        MutableStateFlow(false)
    }

    companion object {
        private const val TAG = "EditEffectItemRepository"
    }
}
