/*
 * Handles clicks on the face-adjust list: the listener is called as a function with the clicked
 * view, the item and its adapter position, and branches on the item's IFaceItem subtype. A topic
 * title toggles the panel between expanded and collapsed. Face and topic effects go to
 * onFaceEffectClick and onTopicEffectClick. Beauty effects are selected and applied once
 * handleMemberRights returns true. Intelligent-shape items are downloaded, checked against config
 * and permission, and then open IntelligentShapePrepareFragment. The branches share the
 * viewModel's panelDialogCache.isShown flag and the adapter's expanded state, and suspending work
 * runs in coroutines launched from the fragment's scope.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.view.View
import android.widget.Toast
import tv.athena.live.beauty.R
import unnamed.handleMemberRights
import tv.athena.live.beauty.core.api.PanelItemActionType
import tv.athena.live.beauty.core.api.PanelItemPanelType
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.ui.bridge.orientationService
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.newui.utils.fragmentScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.SafeContextWrapper

/**
 * 面部微调列表点击监听
 */
internal class FaceAdjustItemClickListener(
    private val fragment: FaceAdjustEffectFragment
) : (View, IFaceItem, Int) -> Unit {
    override fun invoke(itemView: View, item: IFaceItem, position: Int) {
        LogWrapper.d("FaceAdjustEffectFragment", "[click] item:$item, pos:$position")
        // The clicked row is redrawn on every click, before any branch runs, so its look refreshes
        // even when a later check stops the click.
        fragment.adapter.notifyItemChanged(position)
        if (item is IFaceItem.TopicGroupTitle) {
            val viewModel = fragment.viewModel
            // The flag is read before the reset below, so the branch at the toggle depends on the
            // state before this click.
            val wasShown = viewModel?.panelDialogCache?.isShown == true
            viewModel?.panelDialogCache?.isShown = false
            if (viewModel?.panelDialogCache?.isShown != true) {
                fragment.adapter.setExpanded(false)
            }
            // A title click that found the panel shown reports the back text, sets the flag to
            // true again and hides the expanded view; otherwise it reports the face-adjust title,
            // shows the expanded view and runs topicGroupBack.
            if (wasShown) {
                viewModel?.statisticsReport?.reportTitleClick(null, fragment.getString(R.string.bui_beauty_tab_beauty_back_item_text))
                viewModel?.panelDialogCache?.isShown = true
                fragment.hideExpand(true)
            } else {
                viewModel?.statisticsReport?.reportTitleClick(null, SafeContextWrapper.getString2(R.string.demo_beauty_effect_faceadjust))
                viewModel?.panelDialogCache?.isShown = false
                fragment.showExpand()
                fragment.fragmentScope().launchWhenCreated { topicGroupBack(fragment) }
            }
        }
        if (item is IFaceItem.FaceEffectItem) {
            fragment.fragmentScope().launchWhenCreated { onFaceEffectClick(fragment, item, position) }
        }
        if (item is IFaceItem.TopicEffectItem) {
            fragment.fragmentScope().launchWhenCreated { onTopicEffectClick(fragment, item) }
        }
        if (item is IFaceItem.BeautyEffectItem) {
            fragment.fragmentScope().launchWhenCreated {
                // The effect is selected, set as current and applied only when handleMemberRights
                // returns true; on false the click does nothing more.
                val interceptIfMemberRights = fragment.beautyContext.handleMemberRights(PanelItemPanelType.Beauty, PanelItemActionType.SelectDetailItem, item.effect(),item.effect().groupBid, false)
                if (interceptIfMemberRights) {
                    fragment.faceViewModel?.selectItem(item.effect())
                    fragment.viewModel?.setCurrentEffect(item.effect())
                    fragment.viewModel?.panelDialogCache?.isShown = false
                    if (fragment.viewModel?.panelDialogCache?.isShown != true) {
                        fragment.adapter.setExpanded(false)
                    }
                    fragment.viewModel?.statisticsReport?.reportEffectClick(item.effect().id, item.effect().name)
                    // Applying comes last, after selection, the collapse and the statistics
                    // report.
                    fragment.faceViewModel?.applyEffect(item.effect()) //应用美颜特效
                }
            }
        }
        if (item is IFaceItem.IntelligentShapeEffectItem) {
            // A null service or flow value counts as false; when the value is true, a toast is
            // shown and the method returns before any coroutine starts.
            val entShowLiveState = fragment.beautyContext?.commonService?.liveStatusService()
                ?.enableIntelligentShapeFlow()?.value ?: false
            if (entShowLiveState) {
                toastService().show(Toast.LENGTH_SHORT, fragment.getString(R.string.bui_effect_unsupported_land))
                return
            }
            fragment.fragmentScope().launchWhenCreated {
                val interceptIfMemberRights = fragment.beautyContext.handleMemberRights(PanelItemPanelType.Beauty, PanelItemActionType.SelectIntelligentShape, item.effect(),item.effect().groupBid, false)
                if (interceptIfMemberRights) {
                    fragment.faceViewModel?.selectItem(item.effect())
                    fragment.viewModel?.setCurrentEffect(item.effect())
                    fragment.viewModel?.panelDialogCache?.isShown = false
                    if (fragment.viewModel?.panelDialogCache?.isShown != true) {
                        fragment.adapter.setExpanded(false)
                    }
                    // The old state is kept so a failed download can restore it; for example
                    // UnDownLoad becomes DownLoading and goes back to UnDownLoad on Failure.
                    val lastType = item.downloadType
                    if (item.downloadType == DownLoadType.UnDownLoad) {
                        // 标记为下载中
                        FaceAdjustEffectFragment.updateItemDownloadType(fragment, item, DownLoadType.DownLoading, position)
                    }
                    val downloadEffectResponse = fragment.faceViewModel?.downloadEffect(item.effect()) //下载选中的特效效果
                    // Only Result.Failure counts as failure; any other result, including null when
                    // faceViewModel is null, marks the item IsDownLoaded.
                    if (downloadEffectResponse is Result.Failure) {
                        //下载失败则恢复原来的下载状态
                        FaceAdjustEffectFragment.updateItemDownloadType(fragment, item, lastType, position)
                        LogWrapper.d("IntelligentShape", downloadEffectResponse.message ?: "应用特效出错~")
                    } else {
                        //应用特效成功后更新下载状态
                        FaceAdjustEffectFragment.updateItemDownloadType(fragment, item, DownLoadType.IsDownLoaded, position)
                    }

                    // This value is only logged and does not affect the flow.
                    val entShowLiveState = fragment.beautyContext?.commonService?.liveStatusService()?.entShowLiveStage()?.value
                    // A missing config defaults to true, so the dialog path is blocked only by an
                    // explicit false.
                    val configEnableIntelligentShape = fragment.beautyContext?.config?.enableIntelligentShape ?: true
                    LogWrapper.d("FaceAdjustEffectFragment", "[FaceAdjustEffectFragment] click entShowLiveState=${entShowLiveState} and ${fragment.beautyContext?.commonService?.liveStatusService()?.enableIntelligentShapeFlow()?.value}, enableUseIntelligentShape = $configEnableIntelligentShape")
                    // This check runs after the download, so a disabled config still leaves the
                    // effect selected and downloaded.
                    if (configEnableIntelligentShape.not()) {
                        toastService().show(Toast.LENGTH_SHORT, fragment.getString(R.string.bui_beauty_use_intelligent_warn_text))
                        return@launchWhenCreated
                    }
                    // Inside this block, this is the activity's FragmentManager, which is nullable
                    // when the fragment has no activity.
                    with(fragment.activity?.supportFragmentManager) {
                        if (this == null) {
                            LogWrapper.d("FaceAdjustEffectFragment", "activity manager == null")
                            return@launchWhenCreated
                        }

                        // The tip prompt must return true; a null viewModel or tip counts as not
                        // allowed. requireContext throws if the fragment is not attached.
                        val allowed = fragment.viewModel?.tip?.requestPermission(fragment.requireContext(), this) == true
                        if (allowed.not()) {
                            LogWrapper.d("FaceAdjustEffectFragment", "[FaceAdjustEffectFragment] click but user not allow")
                            return@launchWhenCreated
                        }

                        //允许使用智能美型则弹出对话框 IntelligentShapePrepareFragment
                        fragment.viewModel?.intelligentShapeFlow?.emit(true)
                        val switch: Boolean
                        // When portrait is needed, the code asks the host to leave landscape, and
                        // switch is true only if that request returned true.
                        if (orientationService().needsPortrait()) {
                            //确保竖屏
                            val ret = fragment.beautyContext?.commonService?.liveBeautyKit()?.eventHandler?.requestScreenLandScape(false)
                            LogWrapper.d("IntelligentShapePrepareFragment", "makeSureScreenPortrait: switch ret=$ret")
                            switch = ret == true
                        } else {
                            switch = false
                        }
                        // After an orientation switch the dialog waits 300 ms, otherwise it is
                        // posted with no delay; it still runs on a later handler turn either way.
                        fragment.handler.value.postDelayed({
                            // Showing a DialogFragment after the manager has saved state throws,
                            // so a destroyed or state-saved manager skips the dialog.
                            if (!isDestroyed && !isStateSaved) {
                                IntelligentShapePrepareFragment(fragment.beautyContext, fragment.viewModel, item.effect(), false).show(this, "IntelligentShapePrepareFragment")
                            }
                        }, if (switch) 300L else 0L)
                    }
                }
            }
        }
    }
}
