/*
 * Stand-in for the payment SDK's hook that opens the web pay page.
 */
package com.yy.mobile.framework.revenuesdk.payservice;

import android.app.Activity;
import android.content.Intent;

public interface IPayH5ActivityApi {
    void startPayWebActivity(Activity context, Intent intent, String h5Url, int appId, int userChannel, int payFlowType, boolean isFromThirdPart);
}
