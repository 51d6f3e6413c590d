/*
 * Stand-in for the payment SDK's pay service of one app.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

import android.app.Activity;
import android.content.Context;

import com.yy.mobile.framework.revenuesdk.baseapi.IResult;
import com.yy.mobile.framework.revenuesdk.baseapi.IToken;
import com.yy.mobile.framework.revenuesdk.payapi.request.GetChargeOrderStatusReqParams;

import java.util.List;

public interface IAppPayService {
    void addPayListener(IAppPayServiceListener listener);

    void removePayListener(IAppPayServiceListener listener);

    boolean isSupported(Activity activity, PayType payType);

    String getNotSupportedTip(Activity activity, PayType payType);

    void queryChargeOrderStatus(GetChargeOrderStatusReqParams params, IResult callback);

    void queryGoogleSubPurchases(Context context, IResult callback);

    void queryGooglePlayProductDetails(Context context, List<String> productIds, IResult callback);

    void reportGoogleErrorSub(long uid, int appId, int usedChannel, String originalJson, String extra, IToken tokenCallback);
}
