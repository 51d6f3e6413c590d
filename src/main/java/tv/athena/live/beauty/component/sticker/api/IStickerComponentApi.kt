/*
 * Declares the sticker component's public contract: clearing or attaching the layout that hosts
 * sticker effects and edit gestures, showing the panel with given conditions, exposing the
 * edit-state flow, and holding or releasing rendering.
 */
package tv.athena.live.beauty.component.sticker.api

import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.base.arch.IComponentApi
import unnamed.PanelShowParams

/**
 *
 * Desc: Sticker组件api
 *
 */
@Keep
interface IStickerComponentApi : IComponentApi {

    fun clearEffectEditLayout()

    /**
     * 设置可编辑的特效视图
     * @param viewGroup： 需要展示特效与编辑手势的布局
     */
    fun setEffectEditLayout(viewGroup: ViewGroup, fragmentManager: FragmentManager)

    fun showPanel(conditionGroup: PanelShowParams)

    /**
     * 是否处于编辑贴纸特效状态
     */
    fun isEditSticker(): MutableStateFlow<Boolean>

    fun holdOnRender(isHold: Boolean)
}
