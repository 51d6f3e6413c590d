/*
 * The sticker panel's per-user state: the panel dialog itself (shown through show), and a lazily
 * created cache holding the last chosen group bid and a map from bid to an integer width.
 * setStickScrollWidth logs the call and stores the width in that map.
 */
package unnamed

import java.util.HashMap
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.ui.newui.effect.sticker.StickerEffectViewPageDialogFragment

class StickerPanelDialogCache {

    companion object

    class CacheData(
        @JvmField var stickLastChooseGroupBid: String? = "",
        @JvmField var values: HashMap<String, Int> = hashMapOf()
    )

    /** The user this panel state belongs to; the sticker component drops the state when it changes. */
    @JvmField
    var uid: Long? = null
    @JvmField
    var cacheData: CacheData? = null

    /** The panel dialog kept for this user, so reopening the panel shows the same dialog. */
    var cachedDialog: StickerEffectViewPageDialogFragment? = null

    /**
     * Shows the sticker panel through the caller's FragmentManager, building the dialog on first
     * use and reusing it afterwards; a dialog still showing is left as it is. Without a
     * FragmentManager nothing is shown.
     */
    fun show(manager: BeautyManager, viewModel: StickerComponentViewModel, params: PanelShowParams) {
        val fm = params.fragmentManager ?: return
        val dialog = cachedDialog
            ?: StickerEffectViewPageDialogFragment(manager, viewModel, params).also { cachedDialog = it }
        if (!dialog.isAdded) {
            dialog.show(fm, "StickerEffectViewPageDialogFragment")
        }
    }

    /**
     * 获取或创建缓存
     */
    fun getOrCreateCache(): CacheData {
        // Creates the CacheData on first use and stores it, so later calls share one map.
        return cacheData?.takeIf { it != null }
            ?: run {
                CacheData().also { cacheData = it }
            }
    }

    /**
     * 设置面板宽度
     */
    fun setStickScrollWidth(width: Int, bid: String) {
        BeautyLog.logInfo("StickerPanelDialogCache", "[setStickScrollWidth] bid:$bid, height:$width")
        getOrCreateCache().values[bid] = width
    }
}
