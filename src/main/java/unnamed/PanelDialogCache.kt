/*
 * Keeps per-key emoji scroll heights inside the payload of a SessionRecord. The payload is created
 * on first access, so later reads and writes share one map.
 */
package unnamed

/**
 * 面板弹窗缓存，用于缓存弹窗布局的高度
 */

class PanelDialogCache(
    internal val cache: SessionRecord?,
) {

    fun getCacheData(): SessionRecord.Payload {
        var cacheData = cache?.payload
        // With a null cache nothing is stored, so each call returns a fresh empty payload and
        // written heights are not kept.
        if (cacheData == null) {
            val emojiScrollHeight = HashMap<String, Int>()
            cacheData = SessionRecord.Payload()
            cacheData.name = null
            cacheData.emojiScrollHeight = emojiScrollHeight
            cache?.apply {
                payload = cacheData
            }
        }
        return cacheData
    }

    fun getEmojiScrollHeight(bId: String): Int {
        // A missing key reads as 0 and is written back, so after the first read the key always
        // exists in the map.
        val height = getCacheData().emojiScrollHeight.get(bId) ?: 0
        setEmojiScrollHeight(height, bId)
        return height
    }

    fun setEmojiScrollHeight(height: Int, bId: String) {
        BeautyLog.logDebug(TAG, "[setEmojiScrollHeight] bid:$bId, height:$height")
        getCacheData().emojiScrollHeight[bId] = height
    }

    companion object {
        private const val TAG = "PanelDialogCacheUtils"
    }

}
