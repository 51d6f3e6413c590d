/*
 * Runs in-app product payments and routes their delivery results back to the caller.
 * payWithProductInfo runs a chain of checks and makes sure the shared deliveryListener is attached
 * to the current IAppPayService. It then stores the caller's callback in pendingPayCallbacks under
 * the traceId and hands the assembled parameters to the middle pay service. When the SDK later
 * posts a CurrencyChargeMessage, deliveryListener removes that callback by traceId, reports a
 * purchase metric through reportPurchaseResult and signals success, query timeout or failure.
 * payStartTimes and productIds are only read and removed here, never written, so reports fall back
 * to duration 0 and an empty productID when nothing else fills them.
 */
package unnamed

import android.app.Activity
import android.os.SystemClock
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import tv.athena.klog.api.KLog
import tv.athena.revenue.RevenueManager
import tv.athena.revenue.api.pay.IMiddlePayService
import tv.athena.revenue.api.pay.params.AppCustomExpand
import tv.athena.revenue.api.pay.params.MiddlePayWithProductInfoParams

/**
 * @Description: contains support for pay operations
 */
object PayManagerHelper {

    private const val TAG = "PaySdkManagerHelper"

    val requestSequence = AtomicLong(0L)

    /** 记录 payWithProductInfo 透传的回调，key 为 traceId。 */
    val pendingPayCallbacks = ConcurrentHashMap<String, PayWithProductInfoListenerRecord>()

    /** 记录 payWithProductInfo 的发起时间，用于上报 duration。 */
    val payStartTimes = ConcurrentHashMap<String, Long>()

    /** 记录 payWithProductInfo 的 productId，用于上报 productID。 */
    val productIds = ConcurrentHashMap<String, String?>()

    /** 购买结束后上报结果。 */
    fun reportPurchaseResult(traceId: String, returnCode: String, status: String, extra: Map<String, String> = emptyMap()) {
        // remove rather than get, so each traceId is reported with its stored start time and
        // product at most once; a second report for the same id gets duration 0 and an empty
        // productID.
        val startTime = payStartTimes.remove(traceId)
        val productId = productIds.remove(traceId) ?: ""
        val extraInfo = hashMapOf(
            "purchaseID" to traceId,
            "status" to status,
            "productID" to productId,
        ).apply {
            // extra is applied last, so a key such as "status" in extra overrides the value built
            // above.
            putAll(extra)
        }
        // elapsedRealtime is in milliseconds, so a start of 1000 and a current value of 4500
        // report a duration of 3500; with no stored start the duration is 0.
        val duration = if (startTime != null) {
            SystemClock.elapsedRealtime() - startTime
        } else {
            0L
        }
        MetricsReportUtils.reportReturnCode(duration, "memb/purchase/order/result", returnCode, extraInfo)
    }

    /** 当前已注册发货监听的 IAppPayService。 */
    private var registeredPayService: IAppPayService? = null

    /** 按当前支付配置获取 IAppPayService，配置无效时返回 null。 */
    fun getAppPayService(): IAppPayService? {
        // A non-positive appId counts as unconfigured and returns null without querying
        // RevenueManager; otherwise the revenue for this appId and channel 10002 supplies the
        // service, and a missing revenue also gives null.
        val appConfig = AppConfigs.config
        if (appConfig.appId > 0) {
            val revenue = RevenueManager.instance().getRevenue(appConfig.appId, 10002)
            if (revenue != null) {
                return revenue.getAppPayService()
            }
        }
        return null
    }

    /**
     * 注册发货监听。
     *
     * 行为：
     * 1. 获取不到服务直接跳过。
     * 2. 相同 service 不重复注册。
     * 3. 旧的监听解绑并注册给新的 service。
     */
    fun registerDeliveryListener() {
        val payService = getAppPayService()
        if (payService == null) {
            KLog.w(TAG, "register delivery listener skip: appPayService is null")
            return
        }
        val currentService = registeredPayService
        // Identity (===) comparison: a different instance returned by getAppPayService counts as a
        // new service and gets the listener moved to it, while the same instance is left alone so
        // the listener is never added twice.
        if (currentService === payService) {
            KLog.i(TAG, "register delivery listener skip: already registered")
            return
        }
        // The listener is detached from the previous service before being added to the new one, so
        // it is attached to at most one service; if addPayListener then throws, it is attached to
        // none and registeredPayService still names the old service.
        currentService?.removePayListener(deliveryListener)
        runCatching {
            payService.addPayListener(deliveryListener)
        }.onSuccess {
            // registeredPayService moves only after addPayListener returned normally;
            // payWithProductInfo compares against it to detect a registration that did not take.
            registeredPayService = payService
            KLog.i(TAG, "register delivery listener success")
        }.onFailure { throwable ->
            KLog.e(TAG, "register delivery listener failed", throwable)
        }
    }

    /** 当前会员存在 Google 渠道的订阅时，查询 Google 订阅购买记录。 */
    fun reportGoogleErrorSubs(queryOldestGoogleErrSubscribe: () -> Unit) {
        KLog.i(TAG, "checkNeedReportGoogleErrorSub: ")
        val payService = PayManagerHelper.getAppPayService()
        val membService = ServiceAccessor.getVipService()
        val vipInfo = membService?.getVipInfo()
        val windows = vipInfo?.value?.membershipWindows
        windows?.let {
            for (window in it) {
                // One query is issued per matching window, so two Google subscription windows of
                // type 1 start two queries and can run queryOldestGoogleErrSubscribe twice.
                if (window.type == 1 && window.channel == "Google") {
                    if (payService != null) {
                        payService.queryGoogleSubPurchases(
                            AppContextHolder.getAppContext(),
                            object : IResult<GoogleSubListBean?> {
                            override fun onResult(result: GoogleSubListBean?) {
                                val infoList = result?.googleSubInfoList
                                KLog.i(TAG, "queryGoogleSub: " + infoList?.size)
                                // The follow-up runs on the main thread only when the query
                                // returned a non-empty list; a null result or an empty list ends
                                // here without further action.
                                if (!BeautyHelper.isNullOrEmpty(result?.googleSubInfoList)) {
                                    BeautyHelper.runOnMain {
                                        queryOldestGoogleErrSubscribe()
                                    }
                                }
                            }
                        })
                    }
                }
            }
        }
    }

    /**
     * One listener instance serves every payment; it tells them apart only by the traceid carried
     * in each message.
     */
    private val deliveryListener = object : ChargeMessageListener {

        override fun onDeliveryMessage(message: CurrencyChargeMessage) {
            // Messages with a null or blank traceid are ignored without any report.
            val traceId = message.traceid?.takeIf { it.isNotBlank() } ?: return
            val isQueryTimeout = message.status == 0 && message.message == "支付订单查询失败"
            // The record is removed before dispatching, so each traceId is answered at most once;
            // messages for unknown or already answered ids return here without a metric.
            val record = pendingPayCallbacks.remove(traceId) ?: return
            val callback = record.callback

            KLog.i(
                TAG,
                "payWithProductInfo delivery message: traceId=$traceId, status=${message.status}, finish=${message.finish}, orderId=${message.orderId}, appOrderId=${message.appOrderId}"
            )

            // Status 1 is checked first and always means success. Status 0 with the fixed
            // query-failure text is a timeout. Every other combination, including status 0 with
            // other text, is a delivery failure.
            when {
                message.status == 1 -> {
                    KLog.i(TAG, "remove payWithProductInfo callback by delivery success: traceId=$traceId")
                    reportPurchaseResult(traceId, "0", "1")
                    callback.onDeliverySuccess(message)
                }

                isQueryTimeout -> {
                    KLog.i(TAG, "remove payWithProductInfo callback by delivery query timeout: traceId=$traceId")
                    reportPurchaseResult(traceId, "-3", "timeout")
                    callback.onDeliveryQueryTimeout(message)
                }

                else -> {
                    KLog.i(TAG, "remove payWithProductInfo callback by delivery fail: traceId=$traceId")
                    // A status of 0 becomes PAY_ERROR_DELIVERY_FAILED and any other status is
                    // passed on as the code; for example, status 0 reports returnCode "-700008"
                    // with status "0", while status -5 reports "-5" for both.
                    val errorCode = message.status.takeIf { it != 0 } ?: PAY_ERROR_DELIVERY_FAILED
                    reportPurchaseResult(
                        traceId,
                        errorCode.toString(),
                        message.status.toString(),
                        mapOf(
                            "errorDomain" to "delivery",
                            "errorCode" to errorCode.toString()
                        )
                    )
                    callback.onPayFail(errorCode, describeDeliveryFailure(message), null)
                }
            }
        }
    }

    /** 校验并发起 payWithProductInfo 支付流程。 */
    fun payWithProductInfo(
        activity: Activity,
        payType: PayType,
        info: PayProductInfo,
        callback: PayCallback,
        traceId: String,
        subscriptType: IMiddlePayService.SubscriptType? = null,
        oldProductId: String? = null,
        replaceMode: Int = -1,
        expandMap: MutableMap<String, String> = mutableMapOf(),
        appCustomExpand: AppCustomExpand? = null,
        googleOfferToken: String? = null,
        sdkProvider: () -> Any?,
        tokenProvider: () -> String,
    ): String? {
        // 如果 activity 无效，直接返回错误
        if (activity.isFinishing || activity.isDestroyed) {
            // Every failed check below reports through callback.onPayFail and returns null, so the
            // caller hears exactly one outcome from this call; a non-null return is always the
            // traceId.
            callback.onPayFail(PAY_ERROR_ACTIVITY_INVALID, "当前 Activity 不可用，无法发起支付", null)
            KLog.w(TAG, "payWithProductInfo skip: invalid activity=$activity, traceId=$traceId")
            return null
        }
        // Google 支付等需要额外参数的场景，提前校验并返回明确错误码
        val invalidReason = when {
            // Only the first matching problem is reported, and an empty string means valid;
            // UPGRADE_CHARGE with a blank oldProductId and the default replaceMode of -1 reports
            // only the oldProductId reason.
            payType == PayType.GOOGLE_PLAY && info.productId.isNullOrBlank() -> "Google 支付需要 productId"
            subscriptType == IMiddlePayService.SubscriptType.UPGRADE_CHARGE && oldProductId.isNullOrBlank() -> "Google 订阅升级需要 oldProductId"
            subscriptType == IMiddlePayService.SubscriptType.UPGRADE_CHARGE && replaceMode < 0 -> "Google 订阅升级需要 replaceMode"
            else -> ""
        }
        if (invalidReason.isNotBlank()) {
            callback.onPayFail(PAY_ERROR_INVALID_PRODUCT_INFO, invalidReason, null)
            KLog.w(
                TAG,
                "payWithProductInfo skip: invalid product info reason=$invalidReason, payType=$payType, productId=${info.productId}, subscriptionType=$subscriptType, oldProductId=$oldProductId, replaceMode=$replaceMode, traceId=$traceId"
            )
            return null
        }
        // 用户如果没登录或者没用uid，直接返回
        val uid = ServiceAccessor.getLoginService()?.getUid() ?: 0L
        if (uid <= 0L) {
            callback.onPayFail(PAY_ERROR_USER_NOT_LOGIN, "用户未登录，无法发起支付", null)
            KLog.w(TAG, "payWithProductInfo skip: uid=$uid, traceId=$traceId")
            return null
        }
        // 支付配置无效时返回
        val appConfig = AppConfigs.config
        if (appConfig.appId <= 0) {
            callback.onPayFail(PAY_ERROR_INVALID_CONFIG, "支付配置无效，无法发起支付", null)
            KLog.w(
                TAG,
                "payWithProductInfo skip: invalid config appId=${appConfig.appId}, useChannel=10002, currencyType=4, traceId=$traceId"
            )
            return null
        }
        // 如果SDK没有初始化好，返回
        if (sdkProvider() == null) {
            callback.onPayFail(PAY_ERROR_SDK_NOT_READY, "支付 SDK 未初始化，无法发起支付", null)
            KLog.w(TAG, "payWithProductInfo skip: sdk not initialized, traceId=$traceId")
            return null
        }

        val payService = getAppPayService()
        val middleRevenue = if (appConfig.appId > 0) {
            RevenueManager.instance().getMiddleRevenue(appConfig.appId, 10002)
        } else {
            null
        }
        val middlePayService = middleRevenue?.getMiddlePayService()
        // 如果服务不可用，就不用跑下面的代码了
        if (payService == null || middlePayService == null) {
            callback.onPayFail(PAY_ERROR_SERVICE_UNAVAILABLE, "支付服务不可用，无法发起支付", null)
            KLog.w(
                TAG,
                "payWithProductInfo skip: service not found, appPayService=$payService, middlePayService=$middlePayService, traceId=$traceId"
            )
            return null
        }

        // 如果没注册发货监听，注册一下
        if (registeredPayService !== payService) {
            registerDeliveryListener()
        }
        // 如果监听不可用，返回
        if (registeredPayService !== payService) {
            callback.onPayFail(PAY_ERROR_LISTENER_UNAVAILABLE, "支付发货监听不可用，无法发起支付", null)
            KLog.w(TAG, "payWithProductInfo skip: delivery listener not registered, traceId=$traceId")
            return null
        }
        // 当前设备不支持该支付方式时返回
        if (!payService.isSupported(activity, payType)) {
            callback.onPayFail(
                PAY_ERROR_PAY_TYPE_UNSUPPORTED,
                payService.getNotSupportedTip(activity, payType)?.takeIf { it.isNotBlank() } ?: "当前设备不支持该支付方式",
                null
            )
            KLog.w(TAG, "payWithProductInfo skip: payType=$payType not supported, traceId=$traceId")
            return null
        }
        if (payType == PayType.GOOGLE_PLAY) {
            // This writes into the caller's map when one is passed in; the default map is new on
            // each call.
            expandMap["product_id"] = info.productId ?: ""
        }
        // 校验完成后，组装支付参数
        val params = MiddlePayWithProductInfoParams().apply {
            this.activity = activity
            this.payType = payType
            this.uid = uid
            // tokenProvider is called once here for the initial token, and again each time the SDK
            // asks through tokenCallback.
            this.token = tokenProvider()
            this.info = info
            this.useChannel = 10002
            this.currencyType = 4
            this.subscriptionType = subscriptType
            this.oldProductId = oldProductId
            this.replaceMode = replaceMode
            this.googleOfferToken = googleOfferToken
            this.chargeSource = IMiddlePayService.ChargeSource.WALLET_CHARGE
            this.returnUrl = ""
            this.expandMap = expandMap
            this.tokenCallback = object : TokenCallback {
                override fun onGetToken(): String = tokenProvider()
            }
            this.appCustomExpand = appCustomExpand
            this.traceId = traceId
            this.payFlowTypeId = 0
            this.splitDetailId = null
            // The adapter is given the traceId and the productId, which becomes empty when null.
            this.callback = PayCallbackAdapter(traceId, info.productId ?: "", callback)
        }
        // 支付中，加了try catch保护一下
        return runCatching {
            // The callback is stored before calling the SDK so that a delivery message arriving
            // during or just after the call can find it; if the call throws, the entry is removed
            // and the caller gets PAY_ERROR_PAY_FAILED with the exception message.
            pendingPayCallbacks[traceId] = PayWithProductInfoListenerRecord(callback)
            KLog.i(TAG, "add payWithProductInfo callback: traceId=$traceId")
            middlePayService.payWithProductInfo(params)
            KLog.i(
                TAG,
                "payWithProductInfo start: traceId=$traceId, payType=$payType, cid=${info.cid}, productId=${info.productId}"
            )
            traceId
        }.onFailure { throwable ->
            pendingPayCallbacks.remove(traceId)
            callback.onPayFail(
                PAY_ERROR_PAY_FAILED,
                throwable.message ?: "调用支付 SDK 失败",
                null
            )
            KLog.e(TAG, "payWithProductInfo failed: traceId=$traceId", throwable)
        }.getOrNull()
    }

    /** 发生支付时把回调缓存起来，后面靠 traceId 再接回来。 */
    data class PayWithProductInfoListenerRecord(
        val callback: PayCallback,
    )

    /**
     * Error codes passed to PayCallback.onPayFail for failures found in this object; delivery
     * failures with a nonzero status pass that status instead.
     */
    internal const val PAY_ERROR_ACTIVITY_INVALID = -700001
    internal const val PAY_ERROR_USER_NOT_LOGIN = -700002
    internal const val PAY_ERROR_INVALID_CONFIG = -700003
    internal const val PAY_ERROR_SDK_NOT_READY = -700004
    internal const val PAY_ERROR_SERVICE_UNAVAILABLE = -700005
    internal const val PAY_ERROR_PAY_TYPE_UNSUPPORTED = -700006
    internal const val PAY_ERROR_PAY_FAILED = -700007
    internal const val PAY_ERROR_DELIVERY_FAILED = -700008
    internal const val PAY_ERROR_LISTENER_UNAVAILABLE = -700005
    internal const val PAY_ERROR_INVALID_PRODUCT_INFO = -700009

    /** 把发货消息转换成一条失败说明。 */
    fun describeDeliveryFailure(message: CurrencyChargeMessage): String {
        // A null or blank SDK message is replaced by a text carrying the status, orderId and
        // traceid, so a failure callback always has a non-empty description.
        return message.message?.takeIf { it.isNotBlank() }
            ?: "后台发货失败 status=${message.status}, orderId=${message.orderId}, traceId=${message.traceid}"
    }
}
