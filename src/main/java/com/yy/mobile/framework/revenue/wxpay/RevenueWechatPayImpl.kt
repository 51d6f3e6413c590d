/*
 * Starts a WeChat payment from a JSON payload: a payload with path, userName and miniprogramType
 * launches a mini program, and any other payload becomes an in-app pay request built from the
 * order fields. The in-app path is an Rx Single whose emitter is parked in the shared service's
 * payCallback until onWxPayResult completes it with the result code. The outcome then reaches the
 * IPayCallback on the main thread. Only one pending payment is held at a time, because each new
 * request replaces payCallback.
 */
package com.yy.mobile.framework.revenue.wxpay

import android.app.Activity
import android.text.TextUtils

import androidx.annotation.Keep

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PayErrorSource
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.mobile.framework.revenuesdk.payapi.payservice.DebugPerformancePanelController

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

import org.json.JSONObject

import unnamed.LogMasker
import unnamed.Logger4
import unnamed.PackageInstallUtil
import unnamed.SchedulerHolder
import unnamed.WechatPayObserver

@Keep
class RevenueWechatPayImpl : DebugPerformancePanelController() {
    
    private var TAG = "RevenueWechatPayImpl"

    /**
     * Shared between requestPay and onWxPayResult: it keeps the API handle and the observer
     * waiting for the pay result.
     */
    private val wxPayService: RevenueWechatPayService = RevenueWechatPayService()

    /**
     * Supported only when the package named below is installed on the device.
     */
    override fun isSupported(act: Activity?): Boolean {
        return PackageInstallUtil.isPackageInstalled(act, "com.tencent.mm")
    }

    override fun requestPay(
        act: Activity?,
        uid: Long,
        productId: String?,
        payload: String?,
        internalOrder: Boolean,
        callback: IPayCallback<PurchaseInfo>?
    ) {
        // A missing activity fails at once, before the payload is parsed.
        act ?: run {
            Logger4.w(TAG, "pay failed params activity null")
            callback?.onFail(-1016, "调起支付失败", null)
            return
        }
        wxPayInterval(uid, act, payload, callback)
    }

    private fun wxPayInterval(
        uid: Long,
        act: Activity?,
        payload: String?,
        callback: IPayCallback<PurchaseInfo>?
    ) {
        act ?: run {
            callback?.onFail(-1, "param activity is null", null)
            return
        }
        // A payload describing a mini program is paid through it, any other payload through the app pay request
        val wechatMiniProgramInfo = try {
            // An empty or null payload skips the mini program check and goes to the in-app pay
            // path.
            if (!TextUtils.isEmpty(payload)) {
                Logger4.i(RevenueWechatPayService.TAG, "payUrl=$payload")
                val jsonObject = JSONObject(payload)
                // All three keys must be present, while appid is optional and defaults to an empty
                // string.
                if (jsonObject.has("path")
                    && jsonObject.has("userName")
                    && jsonObject.has("miniprogramType")
                ) {
                    RevenueWechatPayService.WechatMiniProgramInfo(
                        appId = jsonObject.optString("appid", ""),
                        userName = jsonObject.optString("userName", ""),
                        path = jsonObject.optString("path", ""),
                        miniprogramType = jsonObject.optInt("miniprogramType", 0)
                    )
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            // Malformed JSON is logged and treated as an in-app pay request. For example, payload
            // "abc" fails to parse again inside the Single and ends as a failure callback.
            Logger4.e(RevenueWechatPayService.TAG, "transToWechatMiniprogramInfo ${e.message}", e)
            null
        }

        if (wechatMiniProgramInfo == null) {
            Logger4.i(RevenueWechatPayService.TAG, "sendPay uid:" + LogMasker.mask(uid.toString()))
            Single.create<String> { emitter ->
                // The result code arrives later through onWxPayResult
                wxPayService.payCallback = WechatPayObserver(emitter)
                // An exception thrown here, such as a parse failure, becomes an error of the
                // Single.
                val jsonObject = JSONObject(payload)
                val payInfo = RevenueWechatPayService.WechatPayInfo(
                    appId = jsonObject.optString("appid"),
                    sign = jsonObject.optString("sign"),
                    partnerId = jsonObject.optString("partnerid"),
                    prepayId = jsonObject.optString("prepayid"),
                    packageValue = jsonObject.optString("package"),
                    nonceStr = jsonObject.optString("noncestr"),
                    timeStamp = jsonObject.optString("timestamp"),
                    cxt = act
                )
                // The application context is used, so the API object stored on the service does
                // not hold the Activity.
                val api = WXAPIFactory.createWXAPI(payInfo.cxt.applicationContext, payInfo.appId)
                wxPayService.wxApi = api
                api.registerApp(payInfo.appId)
                val req = PayReq()
                req.appId = payInfo.appId
                req.partnerId = payInfo.partnerId
                req.prepayId = payInfo.prepayId
                req.packageValue = payInfo.packageValue
                req.nonceStr = payInfo.nonceStr
                req.timeStamp = payInfo.timeStamp
                req.sign = payInfo.sign
                // When the request cannot be sent, the pending observer is cleared so that a late
                // onWxPayResult cannot emit to this emitter. The error is then mapped to ERR_COMM
                // below.
                if (!api.sendReq(req)) {
                    wxPayService.payCallback = null
                    emitter.onError(IllegalStateException("sendReq failed"))
                }
            }
                .onErrorResumeNext { _: Throwable -> Single.just(BaseResp.ErrCode.ERR_COMM.toString()) }
                .subscribeOn(SchedulerHolder.background)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { code ->
                        val result = code == BaseResp.ErrCode.ERR_OK.toString()
                        Logger4.i(RevenueWechatPayService.TAG, "onPayResult uid=$uid result=$result")
                        // Only ERR_OK, compared as a string, counts as success. The PurchaseInfo
                        // carries the uid with empty product and order ids.
                        if (result) {
                            callback?.onSuccess(
                                PurchaseInfo(
                                    uid = uid,
                                    productId = "",
                                    orderId = ""
                                ),
                                null
                            )
                        } else {
                            // Any other code lands here, for example ERR_USER_CANCEL or the
                            // ERR_COMM substituted for an upstream error.
                            callback?.onFail(
                                -1,
                                "微信：支付失败",
                                PayCallBackBean(errorSource = PayErrorSource.WeiXin)
                            )
                        }
                    }, {
                        // This is a fallback for errors that are not turned into a result code by
                        // the resume step.
                        callback?.onFail(
                            -1,
                            "微信：支付失败",
                            PayCallBackBean(errorSource = PayErrorSource.WeiXin)
                        )
                    }
                )
        } else {
            try {
                val req = WXLaunchMiniProgram.Req()
                req.userName = wechatMiniProgramInfo.userName
                req.path = wechatMiniProgramInfo.path
                req.miniprogramType = wechatMiniProgramInfo.miniprogramType
                // The API is created without an app id and then registered with the appid taken
                // from the payload, which may be empty.
                wxPayService.wxApi = WXAPIFactory.createWXAPI(act.applicationContext, null)
                wxPayService.wxApi?.registerApp(wechatMiniProgramInfo.appId)
                val launchResult = wxPayService.wxApi?.sendReq(req) ?: false
                Logger4.d(RevenueWechatPayService.TAG, "launchMiniProgram: miniProgramInfo=$wechatMiniProgramInfo")
                Logger4.i(RevenueWechatPayService.TAG, "launchMiniProgram: launchResult=$launchResult")
                // A successful launch sends no callback from this method.
                if (!launchResult) {
                    callback?.onFail(
                        -1,
                        "拉起微信小程序失败，如非用户取消，请稍后重试",
                        PayCallBackBean(errorSource = PayErrorSource.WeiXin)
                    )
                }
            } catch (e: Exception) {
                Logger4.e(RevenueWechatPayService.TAG, "launchMiniProgram error: ${e.message}", e)
                callback?.onFail(
                    -1,
                    "拉起微信小程序失败，请稍后重试",
                    PayCallBackBean(errorSource = PayErrorSource.WeiXin)
                )
            }
        }
    }

    /**
     * Delivers the result code to the pending in-app payment, if there is one.
     */
    override fun onWxPayResult(code: Int, msg: String?) {
        val wechatPayObserver = wxPayService.payCallback
        if (wechatPayObserver != null) {
            Logger4.i(RevenueWechatPayService.TAG, "onPayResult code=$code msg=$msg")
            // The code is sent as a string so it can be compared with ERR_OK.toString() in the
            // subscriber.
            wechatPayObserver.emitter.onSuccess(code.toString())
        }
        // Clearing the observer means a duplicate result for the same request is dropped.
        wxPayService.payCallback = null
    }
}
