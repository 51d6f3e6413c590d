/*
 * Implements both sticker APIs on top of StickerComponentViewModel, reading and driving its shared
 * state rather than keeping any of its own. It opens the sticker panel through the view model's
 * dialog cache, moves the sticker edit overlay into a caller-supplied layout and back out, and
 * passes a hold flag to the current render repository. It also builds two debug strings: one from
 * the live sticker history state, and one from the last live session's history saved as JSON in
 * default shared preferences. Calls that need the view model's editLayout or repository only log
 * an error when it is null.
 */
package tv.athena.live.beauty.component.sticker

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.component.sticker.api.IStickerComponentApi
import tv.athena.live.beauty.component.sticker.api.inner.IInnerStickerComponentApi
import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.StickerDragFakerFragment
import unnamed.BeautyLog
import unnamed.BeautyDataType
import unnamed.LogFormatter
import unnamed.NullSafety
import unnamed.PanelShowParams
import unnamed.SharedPrefsUtils
import unnamed.UserEvent

internal class StickerComponentApiImpl(
    private val viewModel: StickerComponentViewModel
) : IStickerComponentApi, IInnerStickerComponentApi {

    companion object {
        private const val TAG = "StickerComponentApiImpl"
    }

    /**
     * Always reports the event as unhandled.
     */
    override fun dispatchEvent(event: UserEvent): Boolean {
        return false
    }

    /**
     * Returns the view model's mutable flow itself, so callers can both observe and change the
     * edit state.
     */
    override fun isEditSticker(): MutableStateFlow<Boolean> {
        return viewModel.editStickerState
    }

    override fun showPanel(panelShowParams: PanelShowParams) {
        NullSafety.letBoth(viewModel.component?.manager, viewModel) { manager, viewModel ->
            viewModel.panelDialogCache.show(manager, viewModel, panelShowParams)
        } ?: BeautyLog.logError(TAG, "showPanel: ignore, impl is null")
    }

    override fun setEffectEditLayout(layout: ViewGroup, fm: FragmentManager) {
        // Moves the edit overlay from the previous container to layout. The old container is
        // emptied, and the old drag fragment is removed by tag. The window attach listener is
        // moved, a new StickerDragFakerFragment is added into layout through fm, and the click
        // listener is re-registered on layout.
        viewModel.editLayout?.let { impl ->
            val clickListener = impl.clickListener
            val windowAttachListener = impl.windowAttachListener
            impl.container?.removeAllViews()
            // The fragment is placed into the view with this id, so layout needs an id that fm's
            // host can find.
            val id = layout.id
            BeautyLog.logDebug("StickerEditLayoutImpl", "setEffectEditLayout: layout=$layout, id=$id")
            // Uses the FragmentManager saved by the previous call, not fm, because the old
            // fragment was added through it.
            impl.fragmentManager?.also { fm ->
                val fragment = fm.findFragmentByTag("StickerDragFakerFragment")
                if (fragment != null) {
                    fm.beginTransaction().remove(fragment).commitAllowingStateLoss()
                }
            }
            // Removed from the old container before it is added to the new layout, so passing the
            // same layout again keeps the listener.
            impl.container?.viewTreeObserver?.removeOnWindowAttachListener(windowAttachListener)
            layout.viewTreeObserver?.addOnWindowAttachListener(windowAttachListener)
            val stickerDragFakerFragment = StickerDragFakerFragment(impl.host, impl.stickerComponent)
            val fragmentTransaction = fm.beginTransaction()
            fragmentTransaction.add(
                id,
                stickerDragFakerFragment,
                "StickerDragFakerFragment"
            )
            // commitAllowingStateLoss lets this run even after the host has saved its state, at
            // the cost of the change being lost on state restore.
            fragmentTransaction.commitAllowingStateLoss()
            impl.container = layout
            impl.fragmentManager = fm
            // Removing the click listener before adding it keeps it from being registered twice
            // when the same layout is passed again.
            layout.viewTreeObserver.removeOnGlobalLayoutListener(clickListener)
            layout.viewTreeObserver.addOnGlobalLayoutListener(clickListener)
        } ?: kotlin.run {
            BeautyLog.logError(TAG, "setEffectEditLayout: ignore, impl is null")
        }
    }

    override fun clearEffectEditLayout() {
        // Detaches only the container and its click listener. fragmentManager is kept, so the next
        // setEffectEditLayout can still find and remove the old drag fragment.
        val impl = viewModel.editLayout
        if (impl != null) {
            impl.container?.viewTreeObserver?.removeOnGlobalLayoutListener(impl.clickListener)
            impl.container?.removeAllViews()
            impl.container = null
            return
        }
        BeautyLog.logError(TAG, "clearEffectEditLayout: ignore, impl is null")
    }

    override fun holdOnRender(hold: Boolean) {
        // Acts on whichever repository is current; after a user change, that is the newly built
        // one.
        val impl = viewModel.effectRepoState.value
        if (impl != null) {
            impl.getRenderController().holdOnAll(hold)
            return
        }
        BeautyLog.logError(TAG, "holdOnRender: ignore, impl is null")
    }

    /**
     * 获取当前贴纸用户配置
     */
    override fun getCurStickerDevConfig(): String {
        // When the provider or repository is missing, the source or count prints as null.
        val sb = StringBuilder("贴纸组来自：")
        val source = viewModel.component?.manager?.provider?.getEffectStatus(BeautyDataType.StickEffect)
        sb.append(source).append(", 数量：")
        // The count is the number of sticker groups the provider holds.
        val list = viewModel.component?.manager?.provider?.getStickerFlow()?.value
        sb.append(list?.size)
        return sb.toString()
    }

    /**
     * 获取上一次直播贴纸用户配置
     */
    override fun getLastStickerDevConfig(): String {
        val component = viewModel.component
        // Without a sticker manager there is no uid to key the saved history by, so the text
        // reports that no user is logged in.
        val stickerManager = component?.manager?.store?.getStickerManager() ?: return "未登录"
        val uid = stickerManager.currentUid()
        val isOfflineRoom = viewModel.component?.manager?.store?.isBeautyDataOfflineMode() == true
        // store.isBeautyDataOfflineMode() chooses between the two stored history prefixes; true selects the
        // offline one.
        val key = if (isOfflineRoom) "key_offline_sticker_history_living_" else "key_sticker_history_living_"
        val kvKey = LogFormatter.concat(uid, key)
        val defaultPreferences = SharedPrefsUtils.getDefaultPreferences()
        // A missing key yields an empty string, which Gson.fromJson turns into null and so into
        // the plain null text; malformed JSON throws JsonSyntaxException out of this method.
        val config = defaultPreferences.getString(kvKey, "")
        val sb = StringBuilder()
        val livingHistoryStickerList =
            Gson().fromJson(config, StickerHistoryRepository.LivingHistoryStickerList::class.java)
        if (livingHistoryStickerList != null) {
            sb.append("图片贴纸: ")
            val lastImageListStickers: List<StickerHistoryRepository.HistoryImageSticker>? =
                livingHistoryStickerList.lastImageListStickers
            if (lastImageListStickers != null) {
                for (info in lastImageListStickers) {
                    sb.append(info.name + "  ")
                }
            }
            sb.append("\n文本贴纸: ")
            val lastTextSListStickers: List<StickerHistoryRepository.HistoryTextSticker>? =
                livingHistoryStickerList.lastTextSListStickers
            if (lastTextSListStickers != null) {
                for (info in lastTextSListStickers) {
                    sb.append(info.name + "  ")
                }
            }
            sb.append("\n多行文本贴纸: ")
            val lastMultiTextListStickers: List<StickerHistoryRepository.HistoryMultiTextSticker>? =
                livingHistoryStickerList.lastMultiTextListStickers
            // Only the multi-row section prints null when its list is missing; missing image or
            // text lists leave their sections empty.
            if (lastMultiTextListStickers != null) {
                for (info in lastMultiTextListStickers) {
                    sb.append(info.name + "  ")
                }
            } else {
                sb.append("null")
            }
        } else {
            sb.append("null")
        }
        return sb.toString()
    }
}
