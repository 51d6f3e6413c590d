/*
 * Keeps a lazily created cache holding the last chosen sticker group bid and a map from bid to an
 * integer width. setStickScrollWidth logs the call and stores the width in that map.
 */
package unnamed

import java.util.HashMap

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
