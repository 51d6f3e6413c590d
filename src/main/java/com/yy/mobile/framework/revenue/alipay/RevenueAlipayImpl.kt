/*
 * Connects the revenue SDK's pay-service contract to the Alipay SDK. Web-page payments go through
 * payInterceptorWithUrl, where an H5PayCallback turns the Alipay result into onSuccess or onFail
 * on the caller's IPayCallback. requestPay instead builds an RxJava Single from MultiDelegate and
 * adds FallbackFunction for recovery. The chain subscribes on the io scheduler and delivers
 * results on the main scheduler through two PayResultHandler instances that share the same
 * callback.
 */
package com.yy.mobile.framework.revenue.alipay

import android.app.Activity
import androidx.annotation.Keep
import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.app.PayTask
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.mobile.framework.revenuesdk.payapi.payservice.DebugPerformancePanelController
import io.reactivex.internal.observers.ConsumerSingleObserver
import io.reactivex.internal.operators.single.SingleCreate
import io.reactivex.internal.operators.single.SingleObserveOn
import io.reactivex.internal.operators.single.SingleResumeNext
import io.reactivex.internal.operators.single.SingleSubscribeOn
import unnamed.FallbackFunction
import unnamed.H5PayResult
import unnamed.Logger4
import unnamed.MainSchedulerHolder
import unnamed.MultiDelegate
import unnamed.NullChecks
import unnamed.ParamEncoder
import unnamed.PayResultHandler
import unnamed.Preconditions
import unnamed.SchedulerHolder

@Keep
class RevenueAlipayImpl() : DebugPerformancePanelController() {

    private var TAG = "RevenueAlipayImpl"

    /**
     * Always reports support, whatever the activity, including null.
     */
    override fun isSupported(act: Activity?): Boolean {
        return true
    }

    /**
     * With an activity, the returned boolean comes straight from PayTask.payInterceptorWithUrl; the payment outcome
     * arrives separately through the H5PayCallback below.
     */
    override fun payInterceptorWithUrl(
        act: Activity?,
        url: String?,
        b: IPayCallback<PurchaseInfo>?
    ): Boolean {
        if (act == null) {
            Logger4.error(TAG, "payInterceptorWithUrl failed params activity null")
            b?.onFail(-1, "error params activity null", null);
            return false
        }
        val payTask = PayTask(act)
        val payInterceptorWithUrl = payTask.payInterceptorWithUrl(url, true, object : H5PayCallback {
            override fun onPayResult(ls: H5PayResult?) {
                // A null result is reported as -2 with no bean, which keeps it apart from the -1
                // used for a missing activity.
                if (ls == null) {
                    Logger4.error(TAG, "payInterceptorWithUrl onPayResult result null")
                    b?.onFail(-2, "error result null", null)
                    return;
                }
                val bean = PayCallBackBean()
                bean.purchaseData = ls.resultData;
                val resultStatus = ls.resultCode
                // Only the status "9000" counts as success, and any other status is forwarded as a
                // failure with the result data attached. For example, "6001" parses to 6001 and
                // becomes the failure code, while a non-numeric status such as "abc" falls back to
                // -1.
                if (resultStatus != "9000") {
                    val parsedInt = resultStatus.toIntOrNull() ?: -1;
                    b?.onFail(parsedInt, "其他错误码:$resultStatus", bean)
                    Logger4.error(
                        TAG,
                        "payInterceptorWithUrl onPayResult 其它支付错误 parsedInt:$parsedInt"
                    )
                    return;
                }
                // Success carries an empty PurchaseInfo, so the only payment detail passed on is
                // resultData inside the bean.
                b?.onSuccess(PurchaseInfo("", ""), bean)
            }
        })
        return payInterceptorWithUrl;
    }

    override fun requestPay(
        act: Activity?,
        uid: Long,
        productId: String?,
        payload: String?,
        internalOrder: Boolean,
        callback: IPayCallback<PurchaseInfo>?
    ) {
        // Without an activity no Rx chain is built, and the caller gets -1014 at once.
        if (act == null) {
            Logger4.error(TAG, "pay failed params activity null")
            callback?.onFail(-1014, "调起支付失败", null);
            return
        }
        // The uid goes through ParamEncoder before it is logged, so it is not written out as is.
        Logger4.info(
            "RevenueAlipayService",
            "sendPay: uid=${ParamEncoder.encode(uid.toString())}, callback=${callback}"
        )
        // This is the Single's source; it gets the payload, the activity and the selector 22, and
        // does its work only when the chain is subscribed.
        val source = MultiDelegate(
            22,
            payload, act
        )
        val create = SingleCreate(source)
        val fallback = FallbackFunction(26)
        // Errors from the source go to FallbackFunction, which supplies a replacement Single
        // instead of passing the error straight to the observer.
        val next = SingleResumeNext(create, fallback)
        val ioScheduler = SchedulerHolder.ioScheduler
        Preconditions.checkNotNull(ioScheduler, "scheduler is null")
        // Subscription, and with it the source's work, happens on the io scheduler; observeOn
        // below moves delivery to the main scheduler.
        val subscribeOn = SingleSubscribeOn(next, ioScheduler)
        val mainScheduler = MainSchedulerHolder.mainScheduler
        // When no main scheduler is available nothing is subscribed, so the payment never starts
        // and only a null report is made.
        if (mainScheduler != null) {
            // ConsumerSingleObserver takes the success consumer first and the error consumer
            // second, so PayResultHandler is given 0 for success and 1 for error.
            SingleObserveOn(subscribeOn, mainScheduler)
                .subscribe(
                    ConsumerSingleObserver(
                        PayResultHandler(callback, 0), PayResultHandler(
                            callback,
                            1
                        )
                    )
                )
            return
        }
        NullChecks.reportNull("scheduler == null")
    }
}
