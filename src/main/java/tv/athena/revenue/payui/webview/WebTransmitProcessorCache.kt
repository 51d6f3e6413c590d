/*
 * Keeps a process-wide map from string keys to weakly held processors, plus the latest key and the
 * one before it. addProcessor stores an entry and shifts the current key into the previous slot,
 * getPreProcessor resolves the previous key, and removeProcessor drops an entry and clears any
 * matching key slot.
 */
package tv.athena.revenue.payui.webview

import unnamed.LogUtil
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import java.lang.ref.WeakReference
import java.util.HashMap

object WebTransmitProcessorCache {

    private val processors = HashMap<String, WeakReference<IWebTransmitProcessApi>?>()

    private var preKey: String? = null
    private var curKey: String? = null

    fun addProcessor(key: String?, processor: IWebTransmitProcessApi) {
        RLog.e("WebTransmitProcessorCache", "addProcessor: $key")
        if (key != null) {
            processors!![key] = WeakReference(processor)
            // Adding "a" then "b" leaves pre="a" and cur="b"; a null or empty curKey leaves preKey
            // unchanged.
            if (curKey != null && curKey!!.isNotEmpty()) {
                preKey = curKey
            }
            curKey = key
            LogUtil.logWithTag(
                StringBuilder("addProcessor: curKey=").append(curKey).append(", pre="),
                preKey,
                "WebTransmitProcessorCache"
            )
        }
    }
    fun getPreProcessor(): IWebTransmitProcessApi? {
        LogUtil.logWithTag(StringBuilder("getPre: key="), preKey, "WebTransmitProcessorCache")
        if (preKey != null){
            // Returns null when the key is absent or its processor has been garbage collected.
            return if (processors!![preKey] != null){
                processors!![preKey]!!.get()
            }else{
                null
            }
        }
        return null
    }
    fun removeProcessor(key:String?){
        RLog.e("WebTransmitProcessorCache", "removeProcessor: $key")
        if (key != null){
            processors!!.remove(key)
            // Removing the current key does not promote preKey back to current.
            if (curKey == key){
                curKey = null
            }
            if (preKey == key){
                preKey = null
            }
        }
    }
}
