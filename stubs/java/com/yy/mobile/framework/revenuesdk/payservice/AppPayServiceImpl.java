/*
 * Stand-in for the payment SDK's pay service (billing): there is no payment server or store here,
 * so nothing is paid. No pay method is supported, queries fail, no purchase or product is found,
 * and no delivery message ever arrives to the registered listeners.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import android.app.Activity;
import android.content.Context;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.IToken;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService;
import com.yy.mobile.framework.revenuesdk.payapi.IAppPayServiceListener;
import com.yy.mobile.framework.revenuesdk.payapi.PayStatus;
import com.yy.mobile.framework.revenuesdk.payapi.PayType;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeOrderStatusReqParams;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppPayServiceImpl implements IAppPayService {
    private static final String NO_PAYMENT = "payment not available";
    private final List<IAppPayServiceListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addPayListener(IAppPayServiceListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void removePayListener(IAppPayServiceListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean isSupported(Activity activity, PayType payType) {
        return false;
    }

    @Override
    public String getNotSupportedTip(Activity activity, PayType payType) {
        return NO_PAYMENT;
    }

    @Override
    public void queryChargeOrderStatus(GetChargeOrderStatusReqParams params, IResult callback) {
        callback.onFail(PayStatus.FAIL.getCode(), NO_PAYMENT, null);
    }

    @Override
    public void queryGoogleSubPurchases(Context context, IResult callback) {
        callback.onSuccess(Collections.emptyList(), null);
    }

    @Override
    public void queryGooglePlayProductDetails(Context context, List<String> productIds, IResult callback) {
        callback.onFail(PayStatus.NOT_SUPPORTED.getCode(), NO_PAYMENT, null);
    }

    @Override
    public void reportGoogleErrorSub(long uid, int appId, int usedChannel, String originalJson, String extra, IToken tokenCallback) {
    }
}
