/*
 * Keeps per-bid scroll heights in a payload stored on the optional holder and creates that payload
 * on first use.
 */
package unnamed

import java.util.HashMap

class MattingPanelCache(val cacheHolder: RecordHolder?) {

    val cache: RecordHolder.Payload
        get() {
            // With no holder, every access builds a new payload, so heights stored through it are
            // not kept between calls.
            val cacheHolder = cacheHolder ?: return RecordHolder.Payload().apply { extras = HashMap() }
            val cache = cacheHolder.payload
            if (cache != null) {
                return cache
            }

            val newCache = RecordHolder.Payload().apply { extras = HashMap() }
            cacheHolder.payload = newCache
            return newCache
        }

    class Entry

    fun getScrollHeight(bid: String): Int {
        val height = cache.extras?.get(bid) as Int? ?: 0
        // The read value is written back, so the first read of an unknown bid logs the missing-key
        // error and then stores 0.
        setScrollHeight(height, bid)
        return height
    }

    fun setScrollHeight(height: Int, bid: String) {
        BeautyLog.logDebug("MattingPanelDialogCache", "[setMattingScrollHeight] bid:$bid, height:$height")
        if (cache.extras?.containsKey(bid) != true) {
            BeautyLog.logError("MattingPanelDialogCache", "[setMattingScrollHeight] error not contain bid:$bid, height:$height")
        }
        cache.extras?.put(bid, height)
    }

}
