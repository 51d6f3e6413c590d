/*
 * Implements the pay service's H5 activity hook by converting the integer flow type to a
 * PayFlowType and then starting PayCommonWebActivity with it.
 */
package tv.athena.revenue.payui.controller;

import android.app.Activity;
import android.content.Intent;

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog;
import com.yy.mobile.framework.revenuesdk.payservice.IPayH5ActivityApi;

import tv.athena.revenue.api.pay.params.PayFlowType;
import tv.athena.revenue.payui.activity.PayCommonWebActivity;
import tv.athena.revenue.payui.utils.PayFlowTypeHelper;

public class PayH5ActivityApiImpl implements IPayH5ActivityApi {
    @Override
    public final void startPayWebActivity(Activity context, Intent intent, String h5Url, int appId, int userChannel, int payFlowType, boolean isFromThirdPart) {
        RLog.e("PayH5ActivityApiImpl", "startPayWebActivity mAppId:" + appId + " mUserChannel:" + userChannel + " name:" + h5Url + ", fromThirdPart:" + isFromThirdPart);
        PayFlowType flowType = PayFlowTypeHelper.getPayFlowType(payFlowType);
        // When the helper returns null, the request is logged and dropped, and no web activity is
        // started.
        if (flowType == null) {
            RLog.c("PayH5ActivityApiImpl", "startPayWebActivity mAppId:" + appId + " mUserChannel:" + userChannel + " name:" + h5Url + " payFlowType null");
            return;
        }
        // Passes the caller's intent, app id, user channel, URL and third-party flag through
        // unchanged.
        PayCommonWebActivity.startWebActivity(context, flowType, intent, appId, userChannel, h5Url, isFromThirdPart);
    }
}
