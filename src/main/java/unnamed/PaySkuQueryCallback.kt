/*
 * Turns the pay SDK's IResult callback into the result of a suspended coroutine. Success resumes
 * it with the returned list, failure resumes it with null, and both paths log the queried product
 * ids.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import kotlinx.coroutines.CancellableContinuation
import tv.athena.klog.api.KLog
import kotlin.coroutines.resume

class PaySkuQueryCallback(
    private val productIds: List<String>,
    private val continuation: CancellableContinuation<List<*>?>,
) : IResult {

    override fun onSuccess(data: Any?, payCallBackBean: PayCallBackBean?) {
        // If data is non-null but not a List, this cast throws.
        val result = data as List<*>?
        if (continuation.isActive) {
            val size = result?.size ?: 0
            KLog.i(
                "PaySdkManager",
                "queryGooglePlayProductDetails success: productIds=$productIds, size=$size"
            )
            // A null data value becomes an empty list, so the caller can tell success (possibly
            // empty) apart from failure (null).
            continuation.resume(result ?: emptyList<Any?>())
        }
    }

    override fun onFail(resultCode: Int, msg: String?, payCallBackBean: PayCallBackBean?) {
        // The isActive check skips resuming after cancellation or after an earlier resume, since
        // resuming the same continuation twice throws.
        if (continuation.isActive) {
            KLog.w(
                "PaySdkManager",
                "queryGooglePlayProductDetails failed: productIds=$productIds, " +
                        "code=$resultCode, reason=$msg"
            )
            continuation.resume(null)
        }
    }
}
