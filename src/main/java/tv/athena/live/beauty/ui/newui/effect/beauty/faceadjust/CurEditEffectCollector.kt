/*
 * Decides how the face-adjust adapter redirects and selects its items each time the currently
 * edited effect is emitted. For a non-null item, the code branches on two things: whether the item
 * is of mixed type, and whether the panel cache reports toggle-adjust mode. In each branch the
 * redirect flag is set before any reset, show or select call. A null item restores the switcher
 * entry, either through the adapter or through the face view model depending on camera-hook mode,
 * and then selects with no category.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.bridge.commonSingleService
import unnamed.EditEffectItem
import tv.athena.live.beauty.utils.LogWrapper

class CurEditEffectCollector<T>(private val fragment: FaceAdjustEffectFragment) :
    FlowCollector<T?> {
    override suspend fun emit(value: T?) {
        // Throws ClassCastException for a non-null value of any other type.
        val editEffectItem = value as EditEffectItem?
        LogWrapper.d(
            "FaceAdjustEffectFragment",
            "[setFaceTopicList][curEditEffectItem] edit effect item:$editEffectItem",
        )
        val beautyViewModel = fragment.beautyViewModel
        val adapter = fragment.adapter
        LogWrapper.d(
            "FaceAdjustEffectFragment",
            "[curEditEffectItem] isToggleAdjustMode:${beautyViewModel?.panelDialogCache?.isToggleAdjustMode()}, isMixedType:${editEffectItem?.isMixedType()}",
        )
        val curEditEffectItem =
            editEffectItem?.also {
                val categoryId = it.categoryId
                // This is null when the view model or its effect is null, and it is only read in
                // the mixed, toggle-mode branch.
                val adjustEffect = fragment.faceViewModel?.commonFaceEffect?.value
                val effectId = adjustEffect?.effectId

                // There are four cases. Mixed in toggle mode shows the last mix effect. Mixed
                // otherwise redirects and resets. Non-mixed in toggle mode selects the item's
                // category. Non-mixed otherwise depends on the configured reset effects.
                if (it.isMixedType()) {
                    // 是mix特效
                    if (beautyViewModel?.panelDialogCache?.isToggleAdjustMode() == true) {
                        adapter.setRedirectSelectItem(false)
                        adapter.showLastSelectedMixEffect(effectId)
                        adapter.selectItemWithEffect()
                    } else {
                        adapter.setRedirectSelectItem(true)
                        adapter.switcherResetItem()
                        adapter.selectItemWithEffect()
                    }
                } else {
                    if (beautyViewModel?.panelDialogCache?.isToggleAdjustMode() == true) {
                        adapter.setRedirectSelectItem(false)
                        adapter.switcherResetItem()
                        adapter.selectItemWithEffect(categoryId)
                    } else {
                        // The value is false when the camera is hooked for the SDK or the panel
                        // cache is null. Otherwise it is the panel config's resetEffects, which is
                        // also written back to the cache.
                        val addFaceEnabled = beautyViewModel?.panelDialogCache?.let { cache ->
                            if (commonSingleService().isHookCameraForSdk()) {
                                false
                            } else {
                                cache.getPanelConfig().faceAdjust.resetEffects.also { resetEffects ->
                                    cache.setResetEffects(resetEffects)
                                }
                            }
                        } ?: false
                        adapter.setRedirectSelectItem(addFaceEnabled)
                        adapter.switcherResetItem()
                        // This recomputes the same resetEffects value. When it is true, the
                        // selection uses no category; when it is false, the edited item's category
                        // is used.
                        val selectedSwitcherItem = beautyViewModel?.panelDialogCache?.let { cache ->
                            if (commonSingleService().isHookCameraForSdk()) {
                                false
                            } else {
                                cache.getPanelConfig().faceAdjust.resetEffects.also { resetEffects ->
                                    cache.setResetEffects(resetEffects)
                                }
                            }
                        } ?: false
                        if (selectedSwitcherItem) {
                            adapter.selectItemWithEffect()
                        } else {
                            adapter.selectItemWithEffect(categoryId)
                        }
                    }
                }
            }
        // `also` returns its receiver, so this branch runs only when the emitted value itself was
        // null.
        if (curEditEffectItem == null) {
            if (commonSingleService().isHookCameraForSdk()) {
                if (fragment.faceViewModel?.hasEnableFace() == true) {
                    adapter.switcherRestoreItem()
                } else {
                    fragment.faceViewModel?.selectSwitcherRestore()
                }
            } else {
                if (beautyViewModel?.panelDialogCache?.isToggleAdjustMode() == true) {
                    // Outside toggle mode, the redirect flag keeps whatever value it had.
                    adapter.setRedirectSelectItem(true)
                }
                adapter.switcherRestoreItem()
            }
            // Runs after the restore in every null case.
            fragment.adapter.selectItemWithEffect()
        }
    }
}
