/*
 * Drives in-app purchases through the revenue SDK. payWithProductInfo settles a trace id, then
 * either pays at once through PaySdkManagerHelper or, for Google Play subscriptions, first checks
 * existing subscriptions on the IO scope. queryGooglePlayProductDetails turns the SDK's callback
 * query into a suspending call. The pay service and the UI kit are looked up on every access from
 * the platform id in AppConfigs, so neither is available while that id is zero or below.
 */
package com.yy.yycampro.baselib.utils.pay

import android.app.Activity
import android.content.Context
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.yycampro.main.YYCamProApp
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.klog.api.KLog
import tv.athena.revenue.RevenueManager
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.revenue.payui.YYPayUIKit
import unnamed.AppConfigs
import unnamed.CoroutineScopes
import unnamed.PayCallback
import unnamed.PayProductInfo
import unnamed.PaySkuQueryCallback
import unnamed.ServiceAccessor

/**
 * 内购 SDK 初始化与生命周期管理单例。
 */
object PaySdkManager {

    private const val TAG = "PaySdkManager"

    // 是否已执行过 observeLoginAndVipState 绑定（保证幂等，只绑定一次）
    private var loginObserved = false

    /**
     * Assigned from inside the launched coroutine, so it stays null until that coroutine has
     * actually started.
     */
    private var observeJob: Job? = null

    // 内部初始化的 YYPayUIKit 缓存
    private var uiKit: YYPayUIKit? = null
    private var sdkInitialized = false
    private var payUiReady = false

    /**
     * Resolved on every read, not cached: null when platformId is not positive, or when
     * RevenueManager has no revenue for that platform id and 10002.
     */
    internal val appPayService: IAppPayService?
        get() {
            val config = AppConfigs.lazyConfig.value.config
            if (config.platformId > 0) {
                return RevenueManager.instance()
                    .getRevenue(config.platformId, 10002)
                    ?.appPayService
            }
            return null
        }

    internal val payUIKit: YYPayUIKit?
        get() {
            val config = AppConfigs.lazyConfig.value.config
            // A cached uiKit wins when set; otherwise the kit is fetched for the current platform
            // id, and a non-positive id yields null.
            return uiKit ?: if (config.platformId > 0) {
                YYPayUIKit.getUIKit(config.platformId, 10002)
            } else {
                null
            }
        }

    /**
     * 绑定登录事件和 VIP 状态同步，只绑定一次。
     */
    fun observeLoginAndVipState(app: YYCamProApp) {
        if (loginObserved) {
            KLog.i(TAG, "observeLoginAndVipState skip: already observed")
            return
        }
        loginObserved = true
        CoroutineScopes.ioScope.launch {
            observeJob = coroutineContext[Job]
        }
    }

    /**
     * 发起内购。
     *
     * 内部流程：
     * 1. traceId 为空时生成唯一 traceId
     * 2. Google Play 订阅：先检查订阅查询服务是否可用，不可用则回调失败；可用则异步校验已有订阅后再支付
     * 3. 其他情况直接发起支付
     *
     * @param activity 发起内购的 Activity（用于支付 UI 展示）
     * @param payType 支付类型
     * @param productInfo 商品信息
     * @param callback 支付回调
     * @return 本次支付的 traceId，无法发起时为 null
     */
    fun payWithProductInfo(
        activity: Activity,
        payType: PayType,
        productInfo: PayProductInfo,
        callback: PayCallback,
        traceId: String = "",
        subscriptType: IMiddlePayService.SubscriptType = IMiddlePayService.SubscriptType.NORMAL_CHARGE,
        oldProductId: String? = null,
        replaceMode: Int = -1,
        extendMap: LinkedHashMap<String, Any?> = LinkedHashMap(),
        googleOfferToken: String? = null,
    ): String? {
        // A blank traceId such as the default "" or "  " is replaced by yycampro_pay_, the current
        // milliseconds and the incremented counter, e.g. yycampro_pay_1000_7 at time 1000 with the
        // counter becoming 7; a non-blank id is kept as given.
        val payTraceId = traceId.ifBlank { null }
            ?: "yycampro_pay_${System.currentTimeMillis()}_${PaySdkManagerHelper.traceSequence.incrementAndGet()}"
        // The helper reports a delivery query timeout as onDeliveryFail.
        val payCallback = object : PayWithProductInfoCallback {
            override fun onDeliverySuccess(message: CurrencyChargeMessage) = callback.onDeliverySuccess(message)
            override fun onDeliveryFail(message: CurrencyChargeMessage) = callback.onDeliveryQueryTimeout(message)
            override fun onPayFail(code: Int, failReason: String, bean: PayCallBackBean?) = callback.onPayFail(code, failReason, bean)
            override fun onPayCancel(code: Int, cancelReason: String, bean: PayCallBackBean?) = callback.onPayCancel(code, cancelReason, bean)
            override fun onPayStart() = callback.onPayStart()
            override fun onPayStatus(status: PurchaseStatus?, bean: PayCallBackBean?) { status?.let { callback.onPayStatus(it, bean) } }
        }
        if (payType == PayType.GOOGLE_PLAY && subscriptType == IMiddlePayService.SubscriptType.SUBSCRIPT_CHARGE) {
            val service = appPayService
            // Without the query service the existing subscription cannot be checked, so the
            // purchase is refused: onPayFail fires and null tells the caller nothing was started.
            if (service == null) {
                callback.onPayFail(-700011, "支付服务不可用，无法校验已有订阅", null)
                KLog.w("PaySdkManagerHelper", "payWithProductInfo skip: sub query service not found, traceId=$payTraceId")
                return null
            }
            // The check and payment run asynchronously, so the trace id is returned before either
            // finishes and the outcome arrives only through callback.
            CoroutineScopes.ioScope.launch {
                PaySdkManagerHelper.checkSubscriptionsThenPay(
                    activity, service, payTraceId, productInfo, payCallback, payType, subscriptType,
                    oldProductId, replaceMode, extendMap, null, googleOfferToken, { payUIKit }, ::getLoginWebToken,
                )
            }
            return payTraceId
        }
        return PaySdkManagerHelper.payWithProductInfo(
            activity, payType, productInfo, payCallback, payTraceId, subscriptType,
            oldProductId, replaceMode, extendMap, null, googleOfferToken, { payUIKit }, ::getLoginWebToken,
        )
    }

    /**
     * 查询 Google Play 商品详情。
     *
     * @param productIds 商品 ID 列表，去除首尾空白、空值与重复后查询
     * @return 商品详情列表；SDK 未初始化、服务不可用或查询异常时为 null
     */
    suspend fun queryGooglePlayProductDetails(
        context: Context,
        productIds: List<String>,
    ): List<*>? {
        PaySdkManagerHelper.checkNeedReportGoogleErrorSub(::getLoginWebToken)
        // Ids are trimmed, blanks dropped and duplicates removed, e.g. [" a ", "", "a", "b"]
        // becomes ["a", "b"]; an empty result returns emptyList rather than null, so an empty
        // request differs from a failure.
        val ids = productIds.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
        if (ids.isEmpty()) {
            KLog.i(TAG, "queryGooglePlayProductDetails skip: productIds is empty")
            return emptyList<Any>()
        }
        if (payUIKit == null) {
            KLog.w(TAG, "queryGooglePlayProductDetails skip: pay sdk not initialized")
            return null
        }
        val service = appPayService
        if (service == null) {
            KLog.w(TAG, "queryGooglePlayProductDetails skip: appPayService is null")
            return null
        }
        // PaySkuQueryCallback resumes the coroutine when the SDK answers; if the call itself
        // throws, it resumes with null, and the isActive check keeps a cancelled or already
        // resumed continuation from being resumed again.
        return suspendCancellableCoroutine { continuation ->
            runCatching {
                service.queryGooglePlayProductDetails(
                    context.applicationContext,
                    ids,
                    PaySkuQueryCallback(ids, continuation)
                )
            }.onFailure { e ->
                if (continuation.isActive) {
                    KLog.e(TAG, "queryGooglePlayProductDetails exception: productIds=$ids", e)
                    continuation.resume(null)
                }
            }
        }
    }

    @JvmStatic
    fun getLoginWebToken() = ServiceAccessor.getLoginService()?.getWebToken().orEmpty()
}
