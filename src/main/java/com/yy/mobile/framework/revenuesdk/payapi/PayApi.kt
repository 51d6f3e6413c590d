package com.yy.mobile.framework.revenuesdk.payapi

import android.app.Activity
import android.content.Context
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.baseapi.IToken
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeOrderStatusReqParams

/** 支付方式：channel / method 为下单时带给服务端的值 */
enum class PayType(private val channel: String, private val method: String) {
    ALI_PAY("Zfb", "Zfb"),
    WECHAT_PAY("Weixin", "WapApp"),
    WECHAT_SIGN("Weixin", "Sign"),
    GOOGLE_PLAY("Google", "Google");

    fun getChannel(): String = channel

    fun getMethod(): String = method
}

/** 支付结束状态码 */
enum class PayStatus(val code: Int) {
    SUCCESS(0),
    FAIL(-1),
    CANCEL(-2)
}

/**
 * 一次支付的回调：结果之外还有开始支付与过程状态
 */
interface IPayCallback : IResult {
    fun onPayStart()

    fun onPayStatus(purchaseStatus: PurchaseStatus?, payCallBackBean: PayCallBackBean?)
}

/**
 * 到账（发货）消息的监听
 */
interface IAppPayServiceListener {
    fun onCurrencyChargeMessage(message: CurrencyChargeMessage)
}

/**
 * 支付服务
 */
interface IAppPayService {
    fun addPayListener(listener: IAppPayServiceListener)

    fun removePayListener(listener: IAppPayServiceListener)

    fun isSupported(activity: Activity, payType: PayType): Boolean

    fun getNotSupportedTip(activity: Activity, payType: PayType): String?

    /** result 为 List<GooglePurchaseItem> */
    fun queryGoogleSubPurchases(context: Context, result: IResult)

    fun reportGoogleErrorSub(uid: Long, appId: Int, usedChannel: Int, purchaseJson: String?, extend: String?, token: IToken)

    /** result 为 GetChargeOrderStatusResult */
    fun queryChargeOrderStatus(params: GetChargeOrderStatusReqParams, result: IResult)
}
