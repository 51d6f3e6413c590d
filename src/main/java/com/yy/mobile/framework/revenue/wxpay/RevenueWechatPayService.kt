/*
 * Holds the state shared by one pay session, namely the WeChat API handle and the pending result
 * observer. It also defines the parameter types parsed from the pay payload.
 */
package com.yy.mobile.framework.revenue.wxpay

import android.app.Activity

import androidx.annotation.Keep

import com.tencent.mm.opensdk.openapi.IWXAPI

import unnamed.WechatPayObserver

class RevenueWechatPayService {

    var wxApi: IWXAPI? = null

    /**
     * Set when an in-app pay request starts, and cleared on a result or when sending fails.
     */
    var payCallback: WechatPayObserver? = null

    /**
     * 微信支付参数对象
     */
    @Keep
    data class WechatPayInfo(
        var appId: String?,
        var sign: String?,
        var partnerId: String?,
        var prepayId: String?,
        var packageValue: String?,
        var nonceStr: String?,
        var timeStamp: String?,
        var cxt: Activity
    )

    /**
     * 微信拉起小程序支付参数
     */
    @Keep
    data class WechatMiniProgramInfo(
        var appId: String?,
        var userName: String?,
        var path: String?,
        var miniprogramType: Int = 0
    )

    companion object EmptyHolder {
        const val TAG = "RevenueWechatPayService"
    }
}
