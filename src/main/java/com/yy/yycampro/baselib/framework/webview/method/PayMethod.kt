/*
 * Exposes payment operations to web pages as JS-callable methods: starting a purchase, reading
 * client environment values, polling a charge order's status and fetching Google Play product
 * details. Each method parses its JSON param string and returns a JSON ResultData string at once.
 * Work that finishes later delivers a second, quoted JSON result through the callback's
 * invokeCallback. requestPay hands a PayProductInfo and a PayCallback to PaySdkManager, and every
 * SDK event funnels into one once-only reporter guarded by an AtomicBoolean; getPayFailMessage
 * turns failure statuses into localized text. The two query methods launch on
 * CoroutineScopes.mainScope under a timeout, so their synchronous reply only says the query
 * started.
 */
package com.yy.yycampro.baselib.framework.webview.method

import android.app.Activity
import android.content.Context
import com.duowan.mobile.jsannotation.JsMethod
import com.duowan.mobile.jsannotation.Param
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PayErrorSource
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.PayType
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.GetChargeOrderStatusResult
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeOrderStatusReqParams
import com.yy.mobile.util.javascript.ResultData
import com.yy.mobile.util.javascript.apiModule.IApiModule
import com.yy.yycampro.baselib.framework.webview.UiJsParam
import com.yy.yycampro.baselib.utils.LanguageUtil
import com.yy.yycampro.baselib.utils.pay.PaySdkManager
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import tv.athena.klog.api.KLog
import tv.athena.revenue.api.pay.IMiddlePayService
import unnamed.AppConfigs
import unnamed.AppContextHolder
import unnamed.ChargeOrderStatusCallback
import unnamed.CommonHelpers
import unnamed.CoroutineScopes
import unnamed.GsonUtils3
import unnamed.LogFormatter
import unnamed.PaddingInsetsListener
import unnamed.PayCallback
import unnamed.PayProductInfo
import unnamed.ServiceAccessor
import unnamed.TextUtils2
import unnamed.UrlParamUtils
import unnamed.VersionUtils

/**
 * Keeps no mutable state between calls; each method builds its own ResultData, so concurrent JS
 * calls never share a result object.
 */
class PayMethod {

    /**
     * Log tag for this class; the coroutine inside queryChargeOrderStatus logs part of its work
     * under "PaySdkManager" instead.
     */
    private val TAG = "JsMethod-PayMethod"

    /**
     * Starts a purchase and returns a synchronous result; the final outcome reaches JS later
     * through callback. Callback codes: 1 delivered, 2 ORDER_SUCCESS (only for
     * PayType.WECHAT_SIGN), -1 failure, -2 cancel, -3 delivery query timeout. The synchronous
     * return is code 0 when the SDK hands back a non-blank order id; otherwise it is the failure
     * stored by the once-only reporter.
     */
    @JsMethod
    fun requestPay(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?,
        @Param uiJsParam: UiJsParam?,
    ): String {
        // resultData is shared: finishPayCallback writes into it and the early-return paths
        // serialize it afterwards, so the returned string matches what JS was sent.
        val resultData = CommonHelpers.newResultData(param)
        // Built from the current time and a fixed prefix; it tags every log line, goes to the SDK
        // inside extraMap and is echoed in every callback payload.
        val traceId = LogFormatter.format(
            System.currentTimeMillis(),
            "yycampro_h5_pay_"
        )
        // Declared outside try so the catch block can still put them in its failure payload; if
        // param is not valid JSON, both remain empty strings.
        var payType = ""
        var extend = ""
        // Set by whichever path reports first, finishPayCallback or the catch block, so JS gets at
        // most one callback per requestPay call even if the SDK raises several events.
        val isFinished = AtomicBoolean(false)
        // Keeps insertion order: the page's extend keys first, then traceId.
        val extraMap = linkedMapOf<String, Any?>()
        try {
            KLog.i(
                TAG,
                "requestPay param:$param"
            )
            val paramObject = JSONObject(param)
            payType = paramObject.optString(
                "payType",
                ""
            ).trim()
            // An int that matches no SubscriptType value, e.g. 99, falls back to NORMAL_CHARGE in
            // the lookup below, the same as an absent key.
            val subscriptType =
                paramObject.optInt(
                    "subscriptionType",
                    IMiddlePayService.SubscriptType.NORMAL_CHARGE.getValue(),
                )
            val subscriptionType =
                IMiddlePayService.SubscriptType.entries.firstOrNull { item ->
                    item.getValue() == subscriptType
                } ?: IMiddlePayService.SubscriptType.NORMAL_CHARGE
            val oldProductId = paramObject.optString(
                "oldProductId",
                ""
            ).trim()
            // -1 when absent; passed to the SDK unchanged together with oldProductId.
            val replaceMode = paramObject.optInt(
                "replaceMode",
                -1
            )
            val googleOfferToken = paramObject.optString(
                "googleOfferToken",
                ""
            ).trim()
            // When non-blank this must be JSON object text; malformed text throws JSONException
            // and ends in the catch block with a code -1 result.
            val requestExtend = paramObject.optString(
                "extend",
                ""
            ).trim()
            var autoRenew = false
            // Assigned before parsing, so even when parsing fails the catch payload echoes the raw
            // extend text the page sent.
            extend = requestExtend
            if (requestExtend.isNotBlank()) {
                val extendObject = JSONObject(
                    requestExtend
                )
                // Only autoRenew changes control flow: with payType "weixin" it selects
                // PayType.WECHAT_SIGN instead of WECHAT_PAY.
                autoRenew = extendObject.optBoolean(
                    "autoRenew",
                    false
                )
                // Every key of extend is copied into extraMap as its raw JSON value, so nested
                // objects stay JSONObject instances.
                val extendKeys = extendObject.keys()
                while (extendKeys.hasNext()) {
                    val key = extendKeys.next()
                    extraMap[key] =
                        extendObject.opt(key)
                            ?: JSONObject.NULL
                }
            }
            // Put after the copy, so it overrides any "traceId" key the page placed in extend;
            // extend {"traceId":"x"} still sends the generated traceId.
            extraMap["traceId"] = traceId
            // Matching ignores case and, since payType was trimmed, surrounding spaces: " Google "
            // becomes PayType.GOOGLE_PLAY; any other value gives null and the request fails before
            // the SDK is called.
            val sdkPayType =
                when (payType.lowercase(Locale.ROOT)) {
                    "google" -> PayType.GOOGLE_PLAY
                    "zfb" -> PayType.ALI_PAY
                    "weixin" -> {
                        if (autoRenew) {
                            PayType.WECHAT_SIGN
                        } else {
                            PayType.WECHAT_PAY
                        }
                    }
                    else -> null
                }

            // Reports the pay result to JS only once
            val finishPayCallback: (Int, String, MutableMap<String, Any?>) -> Unit =
                { status, msg, extra ->
                    if (isFinished.compareAndSet(false, true)) {
                        // The raw extend string is returned, so the page gets back exactly the
                        // text it sent, or "" when it sent none.
                        extra["extend"] = extend
                        resultData.code = status
                        resultData.msg = msg
                        resultData.data = extra
                        // JSONObject.quote turns the JSON into a quoted, escaped string literal,
                        // so JS receives it as a string rather than raw object text.
                        val resultStr = JSONObject.quote(GsonUtils3.toJson(resultData))
                        KLog.i(
                            TAG,
                            "requestPay finishPayCallback: resultStr=$resultStr"
                        )
                        callback?.invokeCallback(resultStr)
                    }
                }

            // Fails before touching the SDK when payType is unrecognised or context is not an
            // Activity (null included); payType "card" yields code -1, sdkCode -1 and an empty
            // orderId.
            if (sdkPayType == null || context !is Activity) {
                val errorMessage = getPayFailMessage(-1)
                val errorData = linkedMapOf<String, Any?>()
                errorData["state"] = "FAIL"
                errorData["traceId"] = traceId
                errorData["payType"] = payType
                errorData["sdkCode"] = -1
                errorData["orderId"] = ""
                finishPayCallback.invoke(-1, errorMessage, errorData)
                // Nothing has reported yet at this point, so finishPayCallback just filled
                // resultData and the return value equals the callback payload without the quoting.
                val resultStr = GsonUtils3.toJson(resultData)
                KLog.i(
                    TAG,
                    "requestPay: resultStr=$resultStr"
                )
                return resultStr
            }

            // A missing productInfo object is read as empty, so every field below takes its
            // default.
            val productInfo = paramObject.optJSONObject(
                "productInfo"
            ) ?: JSONObject()
            val productInfoBean = PayProductInfo()
            // cid is read twice: "123" gives cid 123 and cidString "123"; "abc" gives cid 0 but
            // cidString "abc"; blank gives 0 and null.
            productInfoBean.cid = productInfo.optString(
                "cid",
                ""
            ).trim().toIntOrNull() ?: 0
            productInfoBean.cidString = productInfo.optString(
                "cid",
                ""
            ).trim().ifBlank { null }
            productInfoBean.productId = productInfo.optString(
                "productId",
                ""
            ).trim()
            // Blank actionId becomes null, unlike productId and name, which stay "".
            productInfoBean.actionId = productInfo.optString(
                "actionId",
                ""
            ).trim().ifBlank { null }
            productInfoBean.name = productInfo.optString(
                "name",
                ""
            ).trim()
            // org.json coerces numeric strings, so "level":"3" reads as 3; a missing or
            // non-numeric value takes the given default.
            productInfoBean.level = productInfo.optInt(
                "level",
                0
            )
            productInfoBean.srcAmount = productInfo.optDouble(
                "srcAmount",
                0.0
            )
            productInfoBean.destAmount = productInfo.optLong(
                "destAmount",
                0L
            )
            productInfoBean.chargeRate = productInfo.optDouble(
                "chargeRate",
                0.0
            )
            productInfoBean.offersType = productInfo.optInt(
                "offersType",
                0
            )
            productInfoBean.offersRate = productInfo.optInt(
                "offersRate",
                0
            )
            // These three keys use snake_case, unlike the camelCase keys around them; the page
            // must send exactly these names.
            productInfoBean.offersCurrencySame = productInfo.optBoolean(
                "offers_currency_same",
                false
            )
            productInfoBean.offersCurrencyType = productInfo.optInt(
                "offers_currency_type",
                0
            )
            productInfoBean.offersCurrencyName = productInfo.optString(
                "offers_currency_name",
                ""
            ).trim()
            productInfoBean.hasAct = productInfo.optBoolean(
                "hasAct",
                false
            )
            productInfoBean.expand = productInfo.optString(
                "expand",
                ""
            ).trim()
            productInfoBean.currencyCode = productInfo.optString(
                "currencyCode",
                ""
            ).trim()
            // When the page gives no payChannel or payMethod, they are taken from the resolved
            // sdkPayType, so a page value always wins.
            productInfoBean.payChannel = productInfo.optString(
                "payChannel",
                ""
            ).trim().ifBlank {
                sdkPayType.getChannel()
            }
            productInfoBean.payMethod = productInfo.optString(
                "payMethod",
                ""
            ).trim().ifBlank {
                sdkPayType.getMethod()
            }
            productInfoBean.subChannel = productInfo.optString(
                "subChannel",
                ""
            ).trim()
            // Stores the page's own payType string, trimmed with case kept, not the SDK enum.
            productInfoBean.payType = payType

            // Returns the order id, where null or blank means the launch failed. Events on the
            // callback object below may arrive at any later time; all of them go through
            // finishPayCallback, so only the first one reaches JS.
            val orderId = PaySdkManager.payWithProductInfo(
                context,
                sdkPayType,
                productInfoBean,
                object : PayCallback {
                    // Only logged; nothing is reported to JS when the payment starts.
                    override fun onPayStart() {
                        KLog.i(
                            TAG,
                            "requestPay onPayStart: traceId=$traceId, payType=$payType"
                        )
                    }

                    override fun onPayStatus(
                        purchaseStatus: PurchaseStatus,
                        payCallBackBean: PayCallBackBean?
                    ) {
                        val orderId = payCallBackBean?.getOrderId()
                        KLog.i(
                            TAG,
                            "requestPay onPayStatus: traceId=$traceId, payType=$payType, status=$purchaseStatus, orderId=$orderId"
                        )
                        // Only the signing flow reports ORDER_SUCCESS, as code 2; since reporting
                        // is once-only, a later delivery success or failure for that purchase is
                        // not sent to JS. Every other status is only logged.
                        if (purchaseStatus == PurchaseStatus.ORDER_SUCCESS &&
                            sdkPayType == PayType.WECHAT_SIGN
                        ) {
                            val statusMap = linkedMapOf<String, Any?>()
                            statusMap["state"] = "ORDER_SUCCESS"
                            statusMap["traceId"] = traceId
                            statusMap["payType"] = payType
                            statusMap["sdkCode"] = 0
                            statusMap["orderId"] = orderId ?: ""
                            finishPayCallback.invoke(
                                2,
                                "ORDER_SUCCESS",
                                statusMap
                            )
                        }
                    }

                    // Cancel maps to code -2; the SDK's own status goes out as sdkCode and the
                    // order id falls back to "" when the bean is null.
                    override fun onPayCancel(
                        status: Int,
                        reason: String,
                        payCallBackBean: PayCallBackBean?
                    ) {
                        val cancelData = linkedMapOf<String, Any?>()
                        cancelData["state"] = "CANCEL"
                        cancelData["traceId"] = traceId
                        cancelData["payType"] = payType
                        cancelData["sdkCode"] = status
                        cancelData["orderId"] =
                            payCallBackBean?.getOrderId() ?: ""
                        finishPayCallback.invoke(
                            -2,
                            UrlParamUtils.getLocalizedString(
                                2131886733,
                                this
                            ),
                            cancelData
                        )
                    }

                    // Failure maps to code -1; getPayFailMessage gets status, bean and errorDesc,
                    // so subscription errors and Google Play statuses get their specific texts.
                    override fun onPayFail(
                        status: Int,
                        errorDesc: String,
                        payCallBackBean: PayCallBackBean?
                    ) {
                        val errorData = linkedMapOf<String, Any?>()
                        errorData["state"] = "FAIL"
                        errorData["traceId"] = traceId
                        errorData["payType"] = payType
                        errorData["sdkCode"] = status
                        errorData["orderId"] =
                            payCallBackBean?.getOrderId() ?: ""
                        finishPayCallback.invoke(
                            -1,
                            getPayFailMessage(
                                status,
                                payCallBackBean,
                                errorDesc
                            ),
                            errorData
                        )
                    }

                    // Code 1; sdkCode and orderId come from the CurrencyChargeMessage, not from a
                    // PayCallBackBean.
                    override fun onDeliverySuccess(message: CurrencyChargeMessage) {
                        val successData = linkedMapOf<String, Any?>()
                        successData["state"] = "SUCCESS"
                        successData["traceId"] = traceId
                        successData["payType"] = payType
                        successData["sdkCode"] = message.status
                        successData["orderId"] = message.orderId ?: ""
                        finishPayCallback.invoke(
                            1,
                            UrlParamUtils.getLocalizedString(
                                2131886732,
                                this
                            ),
                            successData
                        )
                    }

                    // Code -3, carrying the message's orderId, which the page can later pass to
                    // queryChargeOrderStatus.
                    override fun onDeliveryQueryTimeout(message: CurrencyChargeMessage) {
                        val timeoutData = linkedMapOf<String, Any?>()
                        timeoutData["state"] = "DELIVERY_QUERY_TIMEOUT"
                        timeoutData["traceId"] = traceId
                        timeoutData["payType"] = payType
                        timeoutData["sdkCode"] = message.status
                        timeoutData["orderId"] = message.orderId ?: ""
                        finishPayCallback.invoke(
                            -3,
                            UrlParamUtils.getLocalizedString(
                                2131886744,
                                this
                            ),
                            timeoutData
                        )
                    }
                },
                traceId,
                subscriptionType,
                oldProductId,
                replaceMode,
                extraMap,
                googleOfferToken
            )

            // A callback may already have reported before this point (isFinished set); then the
            // stored result is returned with no second callback. Otherwise a generic launch
            // failure (code -1, sdkCode -1) is reported, as in the unsupported-payType branch.
            if (orderId.isNullOrBlank()) {
                if (isFinished.get()) {
                    return GsonUtils3.toJson(
                        resultData
                    )
                }
                KLog.i(
                    TAG,
                    "requestPay: 支付启动失败"
                )
                val errorMessage = getPayFailMessage(-1)
                val errorData = linkedMapOf<String, Any?>()
                errorData["state"] = "FAIL"
                errorData["traceId"] = traceId
                errorData["payType"] = payType
                errorData["sdkCode"] = -1
                errorData["orderId"] = ""
                finishPayCallback.invoke(-1, errorMessage, errorData)
                val resultStr = GsonUtils3.toJson(resultData)
                KLog.i(
                    TAG,
                    "requestPay: resultStr=$resultStr"
                )
                return resultStr
            }
            // Launch succeeded: code 0 with a "payment started" message, and data carries the
            // SDK's order id under the key "traceId". The final outcome still arrives only through
            // callback.
            resultData.code =
                0
            resultData.msg =
                "已发起支付"
            resultData.data = mapOf("traceId" to orderId)
            return GsonUtils3.toJson(resultData)
        } catch (e: Exception) {
            // Any exception, including invalid JSON in param or extend, lands here. compareAndSet
            // sends a failure callback only if nothing was reported yet; the payload is built
            // inline because finishPayCallback may not exist when the exception is thrown.
            KLog.e(
                TAG,
                "requestPay failed",
                e
            )
            if (isFinished.compareAndSet(false, true)) {
                resultData.code =
                    -1
                resultData.msg =
                    getPayFailMessage(-1)
                resultData.data =
                    linkedMapOf(
                        "state" to "FAIL",
                        "traceId" to traceId,
                        "payType" to payType,
                        "sdkCode" to -1,
                        "orderId" to "",
                        "extend" to extend,
                    )
                callback?.invokeCallback(
                    JSONObject.quote(
                        GsonUtils3.toJson(
                            resultData
                        )
                    )
                )
            }
        }
        // Reached only after the catch block; serializes whatever resultData holds, either the
        // failure set there or what finishPayCallback stored if it had already reported.
        val resultStr = GsonUtils3.toJson(resultData)
        KLog.i(
            TAG,
            "requestPay: resultStr=$resultStr"
        )
        return resultStr
    }

    /**
     * Collects client environment values into one JSON object, logs it, returns it and sends it to
     * callback wrapped in single quotes rather than through JSONObject.quote. param is never read.
     */
    @JsMethod
    fun getEnvValues(
        @Param param: String?,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = ResultData()
        val data = JSONObject()
        try {
            // uid falls back to 0 and nick to "" when ServiceAccessor has no login service.
            data.put(
                "uid",
                ServiceAccessor.getLoginService()?.getUid() ?: 0L
            )
            data.put(
                "nick",
                ServiceAccessor.getLoginService()?.getDisplayUserName() ?: ""
            )
            data.put(
                "clientVersion",
                VersionUtils.getVersionName(AppContextHolder.getAppContext())
            )
            data.put("sdkVersion", "4.4.21-yycampro")
            data.put(
                "language",
                LanguageUtil.getLanguageCode()
            )
            // appid and usedChannel come from the same AppConfigs config that
            // queryChargeOrderStatus puts into its request, so both report the same values.
            data.put("appid", AppConfigs.getConfig().getPlatformId())
            data.put("usedChannel", AppConfigs.getConfig().getUsedChannel())
            data.put(
                "countryCode",
                LanguageUtil.getCountry()
            )
            data.put(
                "hdid",
                HiidoSDK.instance().getHdidSync(context)
            )
            KLog.i(
                TAG,
                "getEnvValues: $data"
            )
            callback?.invokeCallback(
                "'$data'"
            )
            return data.toString()
        } catch (e: Exception) {
            // On failure the callback gets a code -1 ResultData, while the return value is the
            // partly filled data object holding whichever keys were put before the exception.
            resultData.code = -1
            val result = GsonUtils3.toJson(
                resultData
            )
            if (callback != null) {
                TextUtils2.invokeCallbackConcat(
                    "'",
                    result,
                    "'",
                    callback
                )
            }
            return data.toString()
        }
    }

    /**
     * Maps an SDK failure status to a localized message from app resources. Checks run in order:
     * -700012 with an errorDesc, then -700006 and -700010 for any source, then a generic
     * "text(status)" when no bean is given, then a per-status table when the bean's error source
     * is GooglePLay. Status 5 with a GooglePLay bean gets its own string; status 9 gets the
     * generic text followed by "(9)".
     */
    private fun getPayFailMessage(
        status: Int,
        payCallBackBean: PayCallBackBean? = null,
        errorDesc: String? = null
    ): String {
        val context = AppContextHolder.getAppContext()
        return try {
            when {
                // Taken only when errorDesc is present; onPayFail in requestPay always passes one,
                // while the bare getPayFailMessage(-1) calls never reach this branch.
                status == -700012 && errorDesc != null -> {
                    // Fills the subscription's display name into the message template
                    val productName = when (errorDesc) {
                        "yycam_pro_global_vip_monthly" -> {
                            context.getString(2131886729)
                        }

                        "yycam_pro_global_vip_yearly" -> {
                            context.getString(2131886730)
                        }

                        "yycam_pro_global_all_access_yearly" -> {
                            context.getString(2131886727)
                        }

                        "yycam_pro_global_all_access_monthly" -> {
                            context.getString(2131886726)
                        }

                        else -> ""
                    }
                    // An errorDesc outside the four ids, e.g. "other_sku", leaves productName as
                    // "", so the placeholder is simply removed.
                    context.getString(2131886731)
                        .replace("{{vipName}}", productName)
                }
                // -700006 and -700010 use the same resources as Google Play statuses -2 and 7,
                // whatever the error source.
                status == -700006 -> {
                    context.getString(2131886743)
                }
                status == -700010 -> {
                    context.getString(2131886739)
                }

                // Calls that pass only a status land here; requestPay's launch failures call
                // getPayFailMessage(-1), giving the generic text followed by "(-1)".
                payCallBackBean == null -> {
                    "${context.getString(2131888223)}($status)"
                }

                // Only Google Play errors use the detailed per-status table; every other source
                // falls through to the generic text.
                payCallBackBean.getPayErrorSource() == PayErrorSource.GooglePLay -> {
                    when (status) {
                        -3 -> {
                            context.getString(2131886744)
                        }
                        -2 -> {
                            context.getString(2131886743)
                        }
                        -1 -> {
                            context.getString(2131886742)
                        }
                        12 -> {
                            context.getString(2131886741)
                        }
                        2 -> {
                            context.getString(2131886734)
                        }
                        3 -> {
                            context.getString(2131886735)
                        }
                        4 -> {
                            context.getString(2131886736)
                        }
                        5 -> {
                            context.getString(2131886737)
                        }
                        6 -> {
                            context.getString(2131886738)
                        }
                        7 -> {
                            context.getString(2131886739)
                        }
                        8 -> {
                            context.getString(2131886740)
                        }

                        else -> {
                            "${context.getString(2131888223)}($status)"
                        }
                    }
                }

                else -> {
                    "${context.getString(2131888223)}($status)"
                }
            }
        } catch (e: Exception) {
            // A resource lookup that throws is logged, and the generic message with the status is
            // built instead.
            KLog.e(
                TAG,
                "getPayFailMessage: $e"
            )
            "${context.getString(2131888223)}($status)"
        }
    }

    /**
     * Returns at once with code 0, meaning the query started; the real result is sent later
     * through callback from a coroutine on CoroutineScopes.mainScope. A missing context or invalid
     * JSON is reported through both callback and return value.
     */
    @JsMethod
    fun queryChargeOrderStatus(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = CommonHelpers.newResultData(param)
        val orderId: String
        try {
            KLog.i(
                TAG,
                "queryChargeOrderStatus param:$param"
            )
            if (context == null) {
                resultData.code = -1
                resultData.msg = "当前页面不可用，无法查询订单详情"
                callback?.invokeCallback(
                    JSONObject.quote(GsonUtils3.toJson(resultData))
                )
                return GsonUtils3.toJson(resultData)
            }

            val paramObject =
                JSONObject(param)
            // optString without a default yields "" for a missing key, so an absent orderId and an
            // empty one are handled alike.
            orderId = paramObject.optString(
                "orderId"
            )

            if (orderId.isEmpty()) {
                resultData.code = -1
                resultData.msg = "orderId is empty"
                callback?.invokeCallback(
                    JSONObject.quote(GsonUtils3.toJson(resultData))
                )
                return GsonUtils3.toJson(resultData)
            } else {
                // The coroutine runs after this method has returned; its outcome is reported only
                // through callback, so with a null callback it is only logged.
                CoroutineScopes.mainScope.launch {
                    val data = ResultData()
                    runCatching {
                        // The whole query is bounded to 5000 ms; on expiry withTimeoutOrNull
                        // yields null, which is reported the same as a failed query.
                        withTimeoutOrNull(5000L.milliseconds) {
                            KLog.i(
                                "PaySdkManager",
                                "queryChargeOrderStatus: orderId=$orderId"
                            )
                            // With no pay service the block yields null, which reaches JS as code
                            // -1.
                            val appPayService = PaySdkManager.appPayService ?: run {
                                KLog.w(
                                    "PaySdkManager",
                                    "queryGooglePlayProductDetails skip: appPayService is null"
                                )
                                return@withTimeoutOrNull null
                            }

                            val params = GetChargeOrderStatusReqParams()
                            // uid falls back to 0 without a login service; sid is always 0.
                            params.setUid(
                                ServiceAccessor.getLoginService()?.getUid()
                                    ?: 0L
                            )
                            params.setAppId(
                                AppConfigs.getConfig().getPlatformId()
                            )
                            params.setUsedChannel(
                                AppConfigs.getConfig().getUsedChannel()
                            )
                            params.setSid(0)
                            params.setOrderId(orderId)
                            params.setToken(PaySdkManager.getLoginWebToken())
                            params.setTokenCallback(PaddingInsetsListener(2))

                            // Suspends until ChargeOrderStatusCallback, which receives orderId and
                            // this continuation, resumes it; the 5000 ms timeout cancels the wait.
                            suspendCancellableCoroutine<GetChargeOrderStatusResult?> { continuation ->
                                try {
                                    appPayService.queryChargeOrderStatus(
                                        params,
                                        ChargeOrderStatusCallback(
                                            orderId,
                                            continuation
                                        )
                                    )
                                } catch (e: Throwable) {
                                    // The continuation may already have been resumed or cancelled;
                                    // resuming a resumed continuation a second time throws
                                    // IllegalStateException, so only an active one is resumed with
                                    // null.
                                    if (continuation.isActive) {
                                        KLog.e(
                                            "PaySdkManager",
                                            "queryChargeOrderStatus exception: orderId=$orderId",
                                            e
                                        )
                                        // 发生异常时返回 null
                                        continuation.resume(null)
                                    }
                                }
                            }
                        }
                    }.onSuccess { result ->
                        if (result == null) {
                            // null covers a timeout, a missing pay service and an exception thrown
                            // by the call, so JS cannot tell these cases apart.
                            data.code = -1
                            data.msg = "查询订单详情失败或超时"
                        } else {
                            data.code = 0
                            data.msg = "查询成功"
                            // On success JS gets status, finish, orderId and message copied from
                            // the GetChargeOrderStatusResult.
                            data.data = mapOf(
                                "status" to result.status,
                                "finish" to result.finish,
                                "orderId" to result.orderId,
                                "message" to result.message
                            )
                        }
                    }.onFailure { e ->
                        KLog.e(
                            TAG,
                            "queryChargeOrderStatus failed",
                            e
                        )
                        // Any other thrown error uses its own message, or the generic query-failed
                        // text when it has none.
                        data.code = -1
                        data.msg = e.message ?: "查询订单详情失败"
                    }
                    val callBackResult = GsonUtils3.toJson(data)
                    KLog.i(
                        TAG,
                        "queryChargeOrderStatus callbackResult:$callBackResult"
                    )
                    callback?.invokeCallback(
                        JSONObject.quote(callBackResult)
                    )
                }
            }

            // Sets the synchronous reply to "query started"; the coroutine's outcome reaches JS
            // only through callback.
            resultData.code = 0
            resultData.msg = "已发起查询"
        } catch (e: Exception) {
            // Invalid param JSON and other exceptions before the launch land here and are sent to
            // callback as well as returned.
            KLog.e(
                TAG,
                "queryGooglePlayProductDetails failed",
                e
            )
            resultData.code = -1
            resultData.msg = e.message ?: "查询订单详情失败"
            callback?.invokeCallback(
                JSONObject.quote(GsonUtils3.toJson(resultData))
            )
        }
        val resultStr = GsonUtils3.toJson(resultData)
        KLog.i(
            TAG,
            "queryGooglePlayProductDetails resultStr:$resultStr"
        )
        return resultStr
    }

    /**
     * Parses product ids, returns at once with the cleaned ids and code 0, then queries
     * PaySdkManager on the main scope under a 15-second limit and sends the details through
     * callback.
     */
    @JsMethod
    fun queryGooglePlayProductDetails(
        @Param param: String,
        @Param context: Context?,
        @Param callback: IApiModule.JsCallback?
    ): String {
        val resultData = CommonHelpers.newResultData(param)
        val productIds: List<String>
        try {
            KLog.i(
                TAG,
                "queryGooglePlayProductDetails param:$param"
            )
            if (context == null) {
                resultData.code = -1
                resultData.msg =
                    "当前页面不可用，无法查询 Google Play 商品详情"
                callback?.invokeCallback(
                    JSONObject.quote(GsonUtils3.toJson(resultData))
                )
                return GsonUtils3.toJson(resultData)
            }

            val paramObject =
                JSONObject(param)
            val productIdsArray =
                paramObject.optJSONArray("productIds")
            // Each entry is trimmed and blanks are dropped: ["a", " ", " b "] becomes ["a", "b"].
            // Duplicates are kept, and a missing or non-array productIds gives an empty list.
            productIds = buildList {
                if (productIdsArray != null) {
                    for (index in 0 until productIdsArray.length()) {
                        add(
                            productIdsArray.optString(
                                index,
                                ""
                            ).trim()
                        )
                    }
                }
            }.filter(String::isNotBlank)

            // An empty list is rejected before any coroutine is launched.
            if (productIds.isEmpty()) {
                resultData.code = -1
                resultData.msg = "productIds 必须是非空数组"
                callback?.invokeCallback(
                    JSONObject.quote(GsonUtils3.toJson(resultData))
                )
                return GsonUtils3.toJson(resultData)
            }

            CoroutineScopes.mainScope.launch {
                val data = ResultData()
                runCatching {
                    // context is non-null here because of the earlier check, and it is captured
                    // into the coroutine.
                    withTimeoutOrNull(googleProductDetailsQueryTimeoutMillis) {
                        PaySdkManager.queryGooglePlayProductDetails(
                            context,
                            productIds
                        )
                    }
                }.onSuccess { details ->
                    if (details == null) {
                        // null means the query timed out or PaySdkManager returned null; both give
                        // code -1.
                        data.code = -1
                        data.msg = "查询 Google Play 商品详情失败或超时"
                    } else {
                        data.code = 0
                        data.msg = "查询成功"
                        // The success payload repeats productIds next to details, so each reply
                        // names the ids it answers.
                        data.data = mapOf(
                            "productIds" to productIds,
                            "details" to details
                        )
                    }
                }.onFailure { e ->
                    KLog.e(
                        TAG,
                        "queryGooglePlayProductDetails failed",
                        e
                    )
                    data.code = -1
                    data.msg =
                        e.message
                            ?: "查询 Google Play 商品详情失败"
                }
                val callBackResult = GsonUtils3.toJson(data)
                KLog.i(
                    TAG,
                    "queryGooglePlayProductDetails callbackResult:$callBackResult"
                )
                callback?.invokeCallback(
                    JSONObject.quote(callBackResult)
                )
            }

            // The synchronous reply lists the ids actually queried, after trimming and filtering.
            resultData.code = 0
            resultData.msg = "已发起查询"
            resultData.data =
                mapOf("productIds" to productIds)
        } catch (e: Exception) {
            // Invalid param JSON lands here; the error is both sent to callback and returned.
            KLog.e(
                TAG,
                "queryGooglePlayProductDetails failed",
                e
            )
            resultData.code = -1
            resultData.msg = e.message ?: "查询 Google Play 商品详情失败"
            callback?.invokeCallback(
                JSONObject.quote(GsonUtils3.toJson(resultData))
            )
        }
        val resultStr = GsonUtils3.toJson(resultData)
        KLog.i(
            TAG,
            "queryGooglePlayProductDetails resultStr:$resultStr"
        )
        return resultStr
    }

    /**
     * Milliseconds, as withTimeoutOrNull(Long) expects; initialized at construction, before any JS
     * call can use it.
     */
    private val googleProductDetailsQueryTimeoutMillis = 15000L
}
