/*
 * Stand-in for the payment SDK's result callback of a query.
 */
package com.yy.mobile.framework.revenuesdk.baseapi;

public interface IResult {
    void onSuccess(Object result, PayCallBackBean bean);

    void onFail(int code, String failReason, PayCallBackBean bean);
}
