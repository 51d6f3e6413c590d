package com.yy.mobile.framework.revenuesdk.baseapi

/**
 * 支付 sdk 请求的结果回调
 */
interface IResult {
    fun onSuccess(result: Any?, payCallBackBean: PayCallBackBean?)

    fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?)
}

/**
 * 取当前登录票据
 */
fun interface IToken {
    fun onUpdateToken(): String
}

/** 支付失败来自哪一方 */
enum class PayErrorSource { Server, GooglePLay, ThirdParty }

/** 下单/支付过程的状态 */
enum class PurchaseStatus { ORDER_START, ORDER_SUCCESS, ORDER_FAIL, PAY_START, PAY_SUCCESS, PAY_FAIL }
