/*
 * Handles the result of a Google subscription purchase check. It reports a metric that says
 * whether any purchase has state 1 without auto-renewal. When one does, it sends the first such
 * purchase to the pay service and hands onDone to the report callback.
 */
package unnamed

import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService
import com.yy.mobile.framework.revenuesdk.payapi.bean.GooglePurchaseItem

import tv.athena.klog.api.KLog

/**
 * 檢查 Google 未完成扣款訂閱單的回調
 * @param payService 用來上報事件所需要的 service
 * @param onDone 交給上報回調的任務
 */
class GoogleSubCheckCallback(
  val payService: IAppPayService,
  val onDone: () -> Unit,
) : IResult {
  /**
   * Failure is only logged; onDone is never called on this path.
   */
  override fun onFail(reason: Int, data: String?, ext: PayCallBackBean?) {
    KLog.w("PaySdkManagerHelper", "checkNeedReportGoogleErrorSub failed: code=$reason, reason=$data")
  }

  @Suppress("UNCHECKED_CAST")
  override fun onSuccess(data: Any?, result: PayCallBackBean?) {
    // Null data counts as no purchases and leads to the "2" metric below.
    val purchases = data as List<GooglePurchaseItem>?
    val hasErrorSub = purchases?.any { it.purchaseState == 1 && !it.isAutoRenewing } == true
    //上报Google未完成订单状态
    val firstPurchase = purchases?.firstOrNull { it.purchaseState == 1 && !it.isAutoRenewing }
    if (purchases?.isNotEmpty() == true) {
      // Uses the product ids of the first matching purchase, or else of the first purchase, joined
      // with ", "; if neither has ids, the value is an empty string.
      val attributes = hashMapOf("productId" to ((firstPurchase ?: purchases.firstOrNull())?.productIds?.joinToString() ?: "")
      )
      if (hasErrorSub) {
        CommMetricsTool.reportReturnCode(4, "memb/pay/check_google_cycle_status", 0L, "1", attributes)
      } else {
        CommMetricsTool.reportReturnCode(4, "memb/pay/check_google_cycle_status", 0L, "0", attributes)
      }
    } else {
      CommMetricsTool.reportReturnCode(12, "memb/pay/check_google_cycle_status", 0L, "2", null)
    }
    KLog.v("PaySdkManagerHelper", "checkNeedReportGoogleErrorSub success: , hasErrorSub=$hasErrorSub")
    // onDone reaches a callback only here. With no matching purchase it is never invoked, and
    // without a login service the uid sent is 0.
    if (hasErrorSub) {
      KLog.i("PaySdkManagerHelper", "checkNeedReportGoogleErrorSub success: , 上报")
      // 上报
      payService.reportGoogleErrorSub(
        (ServiceAccessor.getLoginService()?.uid ?: 0L),
        AppConfigs.tkLiveConfig.appId,
        10002,
        firstPurchase?.originalJson,
        "",
        GoogleSubReportCallback(onDone, 1)
      )
    }
  }
}
