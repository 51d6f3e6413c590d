/*
 * Sends a gesture panel open or close to two places: the gesture component's manager store, and
 * the readyFlow of the effect repository. Each target is skipped when the optional module,
 * component or repository is missing. It also exposes the gesture group list the panel shows.
 */
package unnamed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.athena.live.beauty.component.gesture.GestureComponent
import tv.athena.live.beauty.component.gesture.GestureComponentViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.business.effect.kind.GestureEffectRepository

internal class GestureViewModel(
    val gestureModule :GestureComponentViewModel?=null
)  : ViewModel() {

    /**
     * The gesture effect groups the panel lists (the data provider's gesture flow, a missing list
     * read as empty); without a module, component or provider it never emits.
     */
    val gestureListFlow: Flow<List<EffectGroup>> =
        (gestureModule?.component as GestureComponent?)?.manager?.provider?.getGestureFlow()
            ?.map { it.orEmpty() }
            ?: emptyFlow()

    /**
     * 通知手势面板打开/关闭
     */
    fun setGesturePanelOpen(isShow: Boolean) {
        val gestureManager = (gestureModule?.component as GestureComponent?)?.manager
        gestureManager?.store?.let {
            // setMirrored is the store's update-edit-effect entry (it logs "[updateEditEffect]"):
            // the open panel puts the store in edit state, as the emoji and matting panels do.
            it.setMirrored(isShow)
        }

        // 更新effect的开关控制
        val effectManager = gestureModule?.effectManagerFlow?.value as GestureEffectRepository?
        if (effectManager != null) {
            BeautyLog.logInfo(
                "GestureEffectRepository",
                "[updateGesturePanelOpenState] open:$isShow"
            )
            // tryEmit does not suspend, so this can be called from outside a coroutine.
            effectManager.readyFlow.tryEmit(isShow)
        }
    }

    internal class Factory(private val gestureModule: GestureComponentViewModel?) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = GestureViewModel(gestureModule) as T
    }
}
