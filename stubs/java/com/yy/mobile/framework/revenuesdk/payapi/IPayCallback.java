/*
 * Stand-in for the payment SDK's callback of a payment.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean;
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus;

public interface IPayCallback<T> {
    void onSuccess(T result, PayCallBackBean bean);

    void onFail(int code, String failReason, PayCallBackBean bean);

    default void onPayStart() {
    }

    default void onPayStatus(PurchaseStatus status, PayCallBackBean bean) {
    }
}
