/*
 * Starts third-party payments in product-info mode through the revenue SDK's middle pay service,
 * follows each started payment by its traceId, and turns later delivery messages into final
 * callbacks. payWithProductInfo checks the activity, product, login, app id, UI kit and services,
 * moves the shared delivery listener onto the current app pay service, stores the caller's
 * callback in pendingCallbacks, and only then hands the request to the SDK. A currency charge
 * message removes that record and finishes the payment; an SDK onFail removes it too, so a later
 * delivery message for the same traceId is ignored. checkSubscriptionsThenPay queries active
 * Google subscriptions first and forwards to payWithProductInfo only when none of them block the
 * purchase, while checkNeedReportGoogleErrorSub reports subscription state metrics on its own.
 */
package com.yy.yycampro.baselib.utils.pay

import android.app.Activity
import android.os.SystemClock
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.IToken
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.PayStatus
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.mobile.framework.revenuesdk.payapi.bean.GooglePurchaseItem
import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo
import com.yy.yycampro.baselib.api.loginService
import com.yy.yycampro.baselib.api.vipService
import com.yy.yycampro.baselib.utils.appinfo.AppIdConstants
import com.yy.yycampro.baselib.utils.appinfo.BasicConfig
import unnamed.MetricsReportUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.klog.api.KLog
import tv.athena.revenue.RevenueManager
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.revenue.api.pay.params.AppCustomExpand
import tv.athena.revenue.api.pay.params.MiddlePayWithProductInfoParams
import tv.athena.revenue.payui.YYPayUIKit

/**
 * 三方充值支付（产品信息模式）的辅助方法与发货监听。
 */
object PaySdkManagerHelper {

    private const val TAG = "PaySdkManagerHelper"

    /**
     * Runs one query per cycle window on the Google channel, so several matching windows mean
     * several queries and reports. No query is made when the app pay service is null.
     */
    fun checkNeedReportGoogleErrorSub(tokenProvider: () -> String?) {
        KLog.i(TAG, "checkNeedReportGoogleErrorSub: ")
        // Null when appId is not positive or the revenue instance has no app pay service; every
        // window is then skipped, but the vip lookup still runs.
        val appPayService = obtainAppPayService()
        // A missing vip service, vip info or window list means nothing is iterated and nothing is
        // reported.
        val vipInfo = vipService()?.vipInfo?.value
        vipInfo?.membershipWindows?.forEach { window ->
            if (window.isCycle == 1 && window.cyclePayChannel == "Google" && appPayService != null) {
                appPayService.queryGoogleSubPurchases(BasicConfig.appContext, object : IResult {
                    override fun onSuccess(o: Any?, payCallBackBean: PayCallBackBean?) {
                        // A null result is treated below like an empty list; every other result is
                        // read as a list of GooglePurchaseItem.
                        val list = o as List<GooglePurchaseItem>?
                        val first = list?.firstOrNull { it.purchaseState == 1 && !it.isAutoRenewing }
                        // first is the earliest item with purchaseState 1 that is not
                        // auto-renewing; for example, with items [renewing, state 1 not renewing],
                        // first is the second item and hasBillIssue is true.
                        val hasBillIssue = first != null

                        //收集未完成的订阅
                        if (list == null || list.isEmpty()) {
                            // retCode "2" covers both a null and an empty list, and no product id
                            // is attached.
                            MetricsReportUtils.reportReturnCodeDefaults(
                                reason = "memb/pay/check_google_cycle_status",
                                retCode = "2",
                                extraMap = null
                            )
                        } else if (hasBillIssue) {
                            // retCode "1" carries the flagged item's product ids joined with ", ",
                            // so ids [a, b] become "a, b".
                            MetricsReportUtils.reportReturnCodeDefaults(
                                reason = "memb/pay/check_google_cycle_status",
                                retCode = "1",
                                extraMap = hashMapOf("productId" to (first?.productIds?.joinToString() ?: ""))
                            )
                        } else {
                            // retCode "0" means items exist but none is flagged; the product ids
                            // come from the first item in the list, whatever its state.
                            MetricsReportUtils.reportReturnCodeDefaults(
                                reason = "memb/pay/check_google_cycle_status",
                                retCode = "0",
                                extraMap = hashMapOf("productId" to (list.firstOrNull()?.productIds?.joinToString() ?: ""))
                            )
                        }
                        KLog.i(TAG, "checkNeedReportGoogleErrorSub success: , hasErrorSub=$hasBillIssue")
                        if (hasBillIssue){
                            KLog.i(TAG,"checkNeedReportGoogleErrorSub success: , 上报")
                            // Falls back to 0 when the login service is unavailable, and the
                            // report is still sent with that uid.
                            val uid = loginService()?.getUid() ?: 0L
                            // Passes the flagged item's originalJson, the same channel value 10002
                            // used by the other calls here, and the provider lambda itself, so the
                            // token is read when the SDK asks for it rather than now.
                            appPayService.reportGoogleErrorSub(
                                uid,
                                AppIdConstants.getInstance().appId,
                                10002,
                                first.originalJson,
                                "",
                                tokenProvider
                            )
                        }
                    }

                    override fun onFail(i: Int, s: String?, payCallBackBean: PayCallBackBean?) {
                        // Failures are only logged; no metric is reported for this window.
                        KLog.w(TAG, "checkNeedReportGoogleErrorSub failed: code=$i, reason=$s")
                    }
                })
            }
        }
    }

    /**
     * 三方充值支付（产品信息模式）。
     * 使用 tv.athena.revenue 的 MiddlePayService 拉起支付弹窗并返回结果。
     *
     * @param activity        宿主 Activity
     * @param payType         支付方式，如 [PayType.GOOGLE_PLAY]
     * @param productInfo     产品信息
     * @param callback        支付结果回调
     * @param payTraceId      本次支付的 traceId
     * @param subscriptionType 订阅类型；升级传 [IMiddlePayService.SubscriptType.UPGRADE_CHARGE] 并填 [oldProductId] / [replaceMode] / [googleOfferToken]
     * @param oldProductId    升级场景的老 productId（[IMiddlePayService.SubscriptType.UPGRADE_CHARGE] 必填）
     * @param replaceMode     升级场景的替换方式（[IMiddlePayService.SubscriptType.UPGRADE_CHARGE] 必填）
     * @param expandInfo      透传扩展参数
     * @param appCustomExpand 透传自定义扩展
     * @param googleOfferToken 升级场景 Google offerToken
     * @return 拉起支付后的 traceId；activity 已销毁/配置无效时返回 null
     */
    fun payWithProductInfo(
        activity: Activity,
        payType: PayType,
        productInfo: ProductInfo,
        callback: PayWithProductInfoCallback,
        payTraceId: String,
        subscriptionType: tv.athena.revenue.api.pay.IMiddlePayService.SubscriptType,
        oldProductId: String?,
        replaceMode: Int,
        expandInfo: MutableMap<String, Any?>,
        appCustomExpand: AppCustomExpand?,
        googleOfferToken: String?,
        currentPayUIKitProvider: () -> YYPayUIKit?
        ,tokenProvider: () -> String?
    ): String? {
        // The checks below run in a fixed order and each one calls onPayFail with its own negative
        // code and returns null before any map is written or the SDK is called; a finishing
        // activity yields -700001.
        if (activity.isFinishing || activity.isDestroyed) {
            callback.onPayFail(
                -700001,
                "当前 Activity 不可用，无法发起支付",
                null,
            )
            KLog.w(TAG, "payWithProductInfo skip: invalid activity=$activity, traceId=$payTraceId")
            return null
        }
        // The first matching rule wins and an empty string means valid; for example, GOOGLE_PLAY
        // with a blank productId reports the productId message even if the upgrade fields are also
        // missing. replaceMode 0 is accepted; only negative values are rejected, and only for
        // UPGRADE_CHARGE.
        val invalidReason = when {
            payType == PayType.GOOGLE_PLAY && productInfo.productId.isNullOrBlank() ->
                "Google 支付需要 productId"
            subscriptionType == tv.athena.revenue.api.pay.IMiddlePayService.SubscriptType.UPGRADE_CHARGE &&
                oldProductId.isNullOrBlank() -> "Google 订阅升级需要 oldProductId"
            subscriptionType == tv.athena.revenue.api.pay.IMiddlePayService.SubscriptType.UPGRADE_CHARGE &&
                replaceMode < 0 -> "Google 订阅升级需要 replaceMode"
            else -> ""
        }
        if (invalidReason.isNotBlank()) {
            callback.onPayFail(-700009, invalidReason, null)
            KLog.w(
                TAG,
                "payWithProductInfo skip: invalid product info reason=$invalidReason, " +
                    "payType=$payType, productId=${productInfo.productId}, subscriptionType=$subscriptionType, " +
                    "oldProductId=$oldProductId, replaceMode=$replaceMode, traceId=$payTraceId"
            )
            return null
        }
        // A missing login service gives uid 0, which fails here with -700002.
        val uid = loginService()?.getUid() ?: 0L
        if (uid <= 0) {
            callback.onPayFail(-700002, "用户未登录，无法发起支付", null)
            KLog.w(TAG, "payWithProductInfo skip: uid=$uid, traceId=$payTraceId")
            return null
        }
        // Checked again inside obtainAppPayService, so a non-positive appId always stops the
        // payment here first.
        if (AppIdConstants.getInstance().appId <= 0) {
            callback.onPayFail(-700003, "支付配置无效，无法发起支付", null)
            KLog.w(
                TAG,
                "payWithProductInfo skip: invalid config appId=${AppIdConstants.getInstance().appId}, " +
                    "useChannel=10002, currencyType=4, traceId=$payTraceId"
            )
            return null
        }
        // The provider is called only as a presence check; the returned kit is not used
        // afterwards.
        if (currentPayUIKitProvider() == null) {
            callback.onPayFail(-700004, "支付 SDK 未初始化，无法发起支付", null)
            KLog.w(TAG, "payWithProductInfo skip: sdk not initialized, traceId=$payTraceId")
            return null
        }
        val appPayService = obtainAppPayService()
        // Uses getMiddleRevenue with the same appId and channel as obtainAppPayService's
        // getRevenue; the takeIf repeats the appId guard, so a non-positive id yields null.
        val middlePayService =
            AppIdConstants.getInstance().appId.takeIf { it > 0 }?.let { appId ->
                RevenueManager.instance().getMiddleRevenue(appId, 10002)
            }?.middlePayService
        // Both services must exist; this code, -700005, is shared with the listener check below.
        if (appPayService == null || middlePayService == null) {
            callback.onPayFail(-700005, "支付服务不可用，无法发起支付", null)
            KLog.w(
                TAG,
                "payWithProductInfo skip: service not found, " +
                    "appPayService=$appPayService, middlePayService=$middlePayService, traceId=$payTraceId"
            )
            return null
        }
        // Compared by identity, so a new service instance triggers re-registration even if an
        // older one already holds the listener.
        if (registeredPayService !== appPayService) {
            registerDeliveryListener()
        }
        // registerDeliveryListener only logs when it fails, so this second identity check refuses
        // the payment if the listener is still not on this service; without it the pending
        // callback could never get a delivery result.
        if (registeredPayService !== appPayService) {
            callback.onPayFail(-700005, "支付发货监听不可用，无法发起支付", null)
            KLog.w(TAG, "payWithProductInfo skip: delivery listener not registered, traceId=$payTraceId")
            return null
        }
        // A null or blank tip from the SDK falls back to the default text.
        if (!appPayService.isSupported(activity, payType)) {
            callback.onPayFail(
                -700006,
                appPayService.getNotSupportedTip(activity, payType)?.takeIf { it.isNotBlank() }
                    ?: "当前设备不支持该支付方式",
                null,
            )
            KLog.w(TAG, "payWithProductInfo skip: payType=$payType not supported, traceId=$payTraceId")
            return null
        }

        // Writes into the caller's map; for GOOGLE_PLAY the validation above guarantees a
        // non-blank productId, so the empty fallback is never used on this path.
        if (payType == PayType.GOOGLE_PLAY){
            expandInfo["product_id"] = productInfo.productId ?: ""
        }

        val traceId = payTraceId
        val params = MiddlePayWithProductInfoParams().apply {
            this.activity = activity
            this.payType = payType
            this.uid = uid
            // The token is read once here, with null turned into ""; tokenCallback below calls the
            // provider again each time the SDK requests a token.
            this.token = tokenProvider().orEmpty()
            this.info = productInfo
            // Same channel and currency values as logged in the app-id failure message above.
            this.useChannel = 10002
            this.currencyType = 4
            this.subscriptionType = subscriptionType
            this.oldProductId = oldProductId
            this.replaceMode = replaceMode
            this.googleOfferToken = googleOfferToken
            this.chargeSource = IMiddlePayService.ChargeSource.WALLET_CHARGE
            this.returnUrl = ""
            this.expandMap = expandInfo
            this.tokenCallback = IToken { tokenProvider() }
            this.appCustomExpand = appCustomExpand
            this.traceId = traceId

            this.payFlowTypeId = 0
            this.splitDetailId = null
            // Captured so onPayStart can record it in purchaseProductIds for the result metric.
            val productId:String = productInfo.productId ?: ""
            this.callback = object : IPayCallback<String> {
                // Removes the pending record first, so a delivery message arriving later for this
                // traceId is dropped. The cancel code is reported with retCode "-2" and goes to
                // onPayCancel; any other code is reported as its own retCode and goes to
                // onPayFail. If onPayStart never ran, the metric has duration 0 and an empty
                // productID.
                override fun onFail(i: Int, s: String?, payCallBackBean: PayCallBackBean?) {
                    val reason = s?.takeIf { it.isNotBlank() } ?: "支付失败"
                    val orderId = payCallBackBean?.orderId
                    val payErrorSource = payCallBackBean?.getPayErrorSource()
                    KLog.w(
                        TAG,
                        "payWithProductInfo onFail: traceId=$traceId, code=$i, reason=$reason, " +
                            "orderId=$orderId, payErrorSource=$payErrorSource"
                    )
                    pendingCallbacks.remove(traceId)
                    if (i == PayStatus.CANCEL.code) {
                        reportPurchaseResult(
                            status = i.toString(),
                            retCode = "-2",
                            purchaseId = traceId,
                            extraInfo = emptyMap()
                        )
                        callback.onPayCancel(i, reason, payCallBackBean)
                    } else {
                        reportPurchaseResult(
                            status = i.toString(),
                            retCode = i.toString(),
                            purchaseId = traceId,
                            extraInfo = mapOf(
                                "errorDomain" to "pay",
                                "errorCode" to i.toString()
                            )
                        )
                        callback.onPayFail(i, reason, payCallBackBean)
                    }
                }

                // Only logs; the record stays in pendingCallbacks and the caller's final result
                // comes from the delivery listener.
                override fun onSuccess(o: String?, payCallBackBean: PayCallBackBean?) {
                    val orderId = payCallBackBean?.orderId
                    KLog.i(
                        TAG,
                        "payWithProductInfo third-party success: traceId=$traceId, " +
                            "orderId=$orderId"
                    )
                }

                override fun onPayStart() {
                    KLog.i(TAG, "payWithProductInfo onPayStart: traceId=$traceId")
                    // Start time and product id are keyed by traceId and consumed by
                    // reportPurchaseResult when the result is reported.
                    payStartTimes[traceId] = SystemClock.elapsedRealtime()
                    purchaseProductIds[traceId] = productId
                    MetricsReportUtils.reportReturnCodeDefaults(
                        reason = "memb/purchase/order/start",
                        retCode = null,
                        extraMap = hashMapOf(
                            "purchaseID" to traceId,
                            "source" to "payButton"
                        )
                    )
                    // The start metric is sent before the caller is told the payment started.
                    callback.onPayStart()
                }

                // Forwarded unchanged; intermediate statuses neither remove the record nor report
                // a result.
                override fun onPayStatus(purchaseStatus: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
                    val orderId = payCallBackBean?.orderId
                    KLog.w(
                        TAG,
                        "payWithProductInfo onPayStatus: traceId=$traceId, status=$purchaseStatus, orderId=$orderId"
                    )
                    callback.onPayStatus(purchaseStatus, payCallBackBean)
                }
            }
        }
        // The record is stored before the SDK call, so a delivery message that arrives during or
        // right after the call finds it. A second call with the same traceId replaces the earlier
        // record. If the call throws, the record is removed and the caller gets -700007; otherwise
        // the returned value equals payTraceId.
        return try {
            pendingCallbacks[traceId] = PayWithProductInfoListenerRecord(callback = callback)
            KLog.i(TAG, "add payWithProductInfo callback: traceId=$traceId")
            middlePayService.payWithProductInfo(params)
            KLog.i(
                TAG,
                "payWithProductInfo start: traceId=$traceId, payType=$payType, " +
                    "cid=${productInfo.cid}, productId=${productInfo.productId}"
            )
            traceId
        } catch (e: Throwable) {
            pendingCallbacks.remove(traceId)
            callback.onPayFail(-700007, e.message ?: "调用支付 SDK 失败", null)
            KLog.e(TAG, "payWithProductInfo failed: traceId=$traceId", e)
            null
        }
    }

    /**
     * Prefers the server's non-blank message; otherwise builds one, for example status 5, orderId
     * o1 and traceid t1 give "后台发货失败 status=5, orderId=o1, traceId=t1".
     */
    internal fun describeDeliveryFailure(message: CurrencyChargeMessage): String {
        return message.message
            ?.takeIf { it.isNotBlank() }
            ?: "后台发货失败 status=${message.status}, orderId=${message.orderId}, traceId=${message.traceid}"
    }

    /**
     * Returns null for a non-positive appId or when no revenue instance or service is found for
     * this appId and channel 10002.
     */
    private fun obtainAppPayService(): IAppPayService? {
        val appId = AppIdConstants.getInstance().appId
        if (appId <= 0) {
            return null
        }
        return RevenueManager.instance()
            .getRevenue(appId, 10002)
            ?.appPayService
    }

    /**
     * Keeps exactly one registration of the shared listener: it is taken off the previously
     * recorded service and added to the current one. registeredPayService changes only after
     * addPayListener returns normally, so on an exception it still names the old service and
     * payWithProductInfo refuses the payment with -700005.
     */
    private fun registerDeliveryListener(){
        val appPayService = obtainAppPayService()
        if (appPayService == null) {
            KLog.w(TAG, "register delivery listener skip: appPayService is null")
            return
        }
        if (registeredPayService === appPayService) {
            KLog.i(TAG, "register delivery listener skip: already registered")
            return
        }
        // Removal happens first so an older service instance does not keep delivering messages to
        // the same listener.
        registeredPayService?.removePayListener(payWithProductInfoDeliveryListener)
        try {
            appPayService.addPayListener(payWithProductInfoDeliveryListener)
            registeredPayService = appPayService
            KLog.i(TAG, "register delivery listener success")
        } catch (throwable: Throwable) {
            KLog.e(TAG, "register delivery listener failed", throwable)
        }
    }

    /**
     * Suspends until the Google subscription query answers, then decides: a failed query reports
     * -700011, no active subscription or an already active target product proceeds to
     * payWithProductInfo, and any other active subscription reports -700012. The appPayService
     * passed in is used only for the query; payWithProductInfo looks up its own service.
     */
    internal suspend fun checkSubscriptionsThenPay(
        activity: Activity,
        appPayService: IAppPayService,
        payTraceId: String,
        productInfo: ProductInfo,
        callback: PayWithProductInfoCallback,
        payType: PayType,
        subscriptionType: IMiddlePayService.SubscriptType,
        oldProductId: String?,
        replaceMode: Int,
        expandInfo: MutableMap<String, Any?>,
        appCustomExpand: AppCustomExpand?,
        googleOfferToken: String?,
        currentPayUIKitProvider: () -> YYPayUIKit?
        ,tokenProvider: () -> String?
    ) {
        // The isActive checks in the callbacks keep a late answer from resuming a coroutine that
        // was already cancelled or resumed.
        val activeProductIds =
            suspendCancellableCoroutine<List<String>?> { coroutine ->
            try {
                appPayService.queryGoogleSubPurchases(
                    activity.applicationContext,
                    object : IResult {
                        override fun onSuccess(o: Any?, payCallBackBean: PayCallBackBean?) {
                            val list = o as List<GooglePurchaseItem>?
                            if (coroutine.isActive.not()) return
                            // Keeps items with purchaseState 1, flattens their product ids, drops
                            // blanks and duplicates; items [state 1: p1, p2], [state 0: p3],
                            // [state 1: p1] give [p1, p2].
                            val activeIds = list?.asSequence()
                                ?.filter { it.purchaseState == 1 }
                                ?.flatMap { it.productIds.asSequence() }
                                ?.filter { it.isNotBlank() }
                                ?.distinct()
                                ?.toList()
                                ?: emptyList()
                            KLog.i(
                                TAG,
                                "queryActiveGoogleSubProductIds success: traceId=$payTraceId, " +
                                    "size=${list?.size ?: 0}, activeProductIds=$activeIds"
                            )
                            coroutine.resume(activeIds)
                        }

                        override fun onFail(i: Int, s: String?, payCallBackBean: PayCallBackBean?) {
                            if (coroutine.isActive.not()) return
                            KLog.w(
                                TAG,
                                "queryActiveGoogleSubProductIds failed: traceId=$payTraceId, " +
                                    "code=$i, reason=$s"
                            )
                            // A query failure resumes with null rather than throwing, and becomes
                            // the -700011 branch below.
                            coroutine.resume(null)
                        }
                    }
                )
            } catch (throwable: Throwable) {
                // Covers an exception thrown synchronously by the query call itself, which is also
                // mapped to null.
                if (coroutine.isActive) {
                    KLog.e(TAG, "queryActiveGoogleSubProductIds exception: traceId=$payTraceId", throwable)
                    coroutine.resume(null)
                }
            }
        }
        when {
            // Null only comes from a failed query or an exception; an empty list is a successful
            // query with nothing active.
            activeProductIds == null -> {
                callback.onPayFail(
                    -700011,
                    "校验已有订阅失败，请稍后重试",
                    null,
                )
                KLog.w(TAG, "payWithProductInfo skip: sub query failed, traceId=$payTraceId")
            }
            activeProductIds.isEmpty() -> {
                payWithProductInfo(
                    activity = activity,
                    payType = payType,
                    productInfo = productInfo,
                    callback = callback,
                    payTraceId = payTraceId,
                    subscriptionType = subscriptionType,
                    oldProductId = oldProductId,
                    replaceMode = replaceMode,
                    expandInfo = expandInfo,
                    appCustomExpand = appCustomExpand,
                    googleOfferToken = googleOfferToken,
                    currentPayUIKitProvider = currentPayUIKitProvider

                ,tokenProvider = tokenProvider)
            }
            // Paying again for a product that is already active goes ahead; for example, active
            // [p1] with target p1 continues here, while target p2 falls to the else branch.
            productInfo.productId.isNullOrBlank().not() &&
                activeProductIds.contains(productInfo.productId) -> {
                KLog.i(
                    TAG,
                    "payWithProductInfo continue as resubscribe: traceId=$payTraceId, " +
                        "productId=${productInfo.productId}"
                )
                payWithProductInfo(
                    activity = activity,
                    payType = payType,
                    productInfo = productInfo,
                    callback = callback,
                    payTraceId = payTraceId,
                    subscriptionType = subscriptionType,
                    oldProductId = oldProductId,
                    replaceMode = replaceMode,
                    expandInfo = expandInfo,
                    appCustomExpand = appCustomExpand,
                    googleOfferToken = googleOfferToken,
                    currentPayUIKitProvider = currentPayUIKitProvider

                ,tokenProvider = tokenProvider)
            }
            else -> {
                // The message argument carries the first active product id rather than readable
                // text, for example "p1" for active [p1, p2].
                callback.onPayFail(
                    -700012,
                    activeProductIds.first(),
                    null,
                )
                KLog.w(
                    TAG,
                    "payWithProductInfo skip: subscription already exists, traceId=$payTraceId, " +
                        "targetProductId=${productInfo.productId}, activeProductIds=$activeProductIds"
                )
            }
        }
    }

    /**
     * Shared by all payments; it acts only on messages whose traceId still has a pending record.
     */
    private val payWithProductInfoDeliveryListener = object : IAppPayServiceListener {
        override fun onCurrencyChargeMessage(message: CurrencyChargeMessage) {
            // Messages without a non-blank traceid are ignored entirely.
            val traceId = message.traceid?.takeIf { it.isNotBlank() } ?: return
            // status=0 且 message 为固定文案时，按发货查询超时处理，而不是最终失败
            val isQueryTimeout =
                message.status == 0 &&
                    message.message == SUCCESS_QUERY_MESSAGE
            // Only the first message for a traceId is handled; later messages and traceIds removed
            // by onFail or never registered are dropped.
            val callback = pendingCallbacks.remove(traceId) ?: return
            KLog.w(
                TAG,
                "payWithProductInfo delivery message: traceId=$traceId, status=${message.status}, " +
                    "finish=${message.finish}, orderId=${message.orderId}, appOrderId=${message.appOrderId}"
            )
                // Status 1 is success and is reported with retCode "0".
                if (message.status == 1) {
                    KLog.i(TAG, "remove payWithProductInfo callback by delivery success: traceId=$traceId")
                    reportPurchaseResult(
                        status = "1",
                        retCode = "0",
                        purchaseId = traceId,
                        extraInfo = emptyMap()
                    )
                    callback.callback.onDeliverySuccess(message)
                } else if (isQueryTimeout) {
                    // A status-0 message with the fixed query text goes to onDeliveryFail with
                    // retCode "-3" instead of onPayFail.
                    KLog.i(TAG, "remove payWithProductInfo callback by delivery query timeout: traceId=$traceId")
                    reportPurchaseResult(
                        status = "timeout",
                        retCode = "-3",
                        purchaseId = traceId,
                        extraInfo = emptyMap()
                    )
                    callback.callback.onDeliveryFail(message)
                } else {
                    KLog.i(TAG, "remove payWithProductInfo callback by delivery fail: traceId=$traceId")
                    // A non-zero status becomes the error code as is; any other status 0 maps to
                    // -700008, so status 3 gives code 3 and status 0 with another text gives
                    // -700008.
                    val deliveryErrorCode = message.status.takeIf { it != 0 } ?: DELIVERY_STATUS_UNKNOWN
                    reportPurchaseResult(
                        status = message.status.toString(),
                        retCode = deliveryErrorCode.toString(),
                        purchaseId = traceId,
                        extraInfo = mapOf(
                            "errorDomain" to "delivery",
                            "errorCode" to deliveryErrorCode.toString()
                        )
                    )
                    // The failure text comes from describeDeliveryFailure, so an empty server
                    // message still yields a readable reason.
                    callback.callback.onPayFail(deliveryErrorCode,describeDeliveryFailure(message),null)
                }
        }
    }

    /** 发货查询超时消息的固定文案 */
    private const val SUCCESS_QUERY_MESSAGE = "支付订单查询失败"
    /**
     * Lies in the same -7000xx range as the pre-checks, so callers cannot tell it from a real
     * delivery status.
     */
    private const val DELIVERY_STATUS_UNKNOWN = -700008

    /**
     * Removes the start time and product id for the traceId, so each payment's result is reported
     * with its real duration only once; a second report gets duration 0 and an empty productID.
     * extraInfo is applied after the base keys and would override any key it shares with them.
     * With a start of 10000 ms and now 13500 ms, costTime is 3500.
     */
    private fun reportPurchaseResult(
        purchaseId: String,
        retCode: String?,
        status: String,
        extraInfo: Map<String, String>
    ) {
        val startTime = payStartTimes.remove(purchaseId)
        val productId = purchaseProductIds.remove(purchaseId) ?: ""
        val reportInfo: HashMap<String, String> = hashMapOf(
            "purchaseID" to purchaseId,
            "status" to status,
            "productID" to productId
        )
        reportInfo.putAll(extraInfo)
        val duration = if (startTime != null) SystemClock.elapsedRealtime() - startTime else 0L
        MetricsReportUtils.reportReturnCode(
            reason = "memb/purchase/order/result",
            costTime = duration,
            retCode = retCode,
            extraMap = reportInfo
        )
    }

    internal val traceSequence = AtomicLong(0)
    /**
     * Keyed by traceId; filled just before the SDK call and emptied by onFail, the delivery
     * listener or an exception from the SDK call.
     */
    private val pendingCallbacks = ConcurrentHashMap<String, PayWithProductInfoListenerRecord>()
    /**
     * Filled in onPayStart and drained by reportPurchaseResult.
     */
    private val payStartTimes = ConcurrentHashMap<String, Long>()
    private val purchaseProductIds = ConcurrentHashMap<String, String>()
    /**
     * The service instance currently holding the delivery listener; compared by identity in
     * payWithProductInfo and registerDeliveryListener.
     */
    private var registeredPayService: IAppPayService? = null

    private data class PayWithProductInfoListenerRecord(
        val callback: PayWithProductInfoCallback
    )
}
