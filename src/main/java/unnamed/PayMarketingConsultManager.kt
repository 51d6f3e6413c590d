/*
 * Caches marketing consult results in a map and hands out their pay tokens on lookup. The callback
 * stores successful results and forwards success or failure to any pending callback under the same
 * key. It removes that callback, so each one is notified at most once.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.PayType

/**
 * Holds marketing consult pay tokens keyed by pay type and amount.
 */
object PayMarketingConsultManager {
    private val pendingCallbacks = hashMapOf<String?, IResult>()
    private val tokenCache = hashMapOf<String?, MarketingConsultResult>()

    @JvmStatic
    fun getMarketingConsultPayToken(type: PayType, d: Double): String? {
        // The key joins channel, method and whole amount with dashes, so 19.99 truncates to 19 and
        // shares a key with 19.0.
        val key = (type.getChannel() + '-') + type.getMethod() + '-' + d.toInt()
        val token = tokenCache.get(key)?.payToken
        Logger4.e("PayMarketingConsultManager", "getMarketingConsultPayToken: key=$key, token=$token")
        return token
    }

    class MarketingConsultCallback(private val key: String?) : IResult {

        override fun onSuccess(o: Any?, bean: PayCallBackBean?) {
            // The cast throws ClassCastException if the result is of another type.
            val info = o as MarketingConsultResult
            Logger4.e("PayMarketingConsultManager", "onSuccess: key=$key")
            tokenCache.put(key, info)
            pendingCallbacks.remove(key)?.onSuccess(info, bean)
        }

        override fun onFail(i: Int, s: String?, bean: PayCallBackBean?) {
            Logger4.e("PayMarketingConsultManager", "onFail: key=$key")
            pendingCallbacks.remove(key)?.onFail(i, s, bean)
        }
    }
}
