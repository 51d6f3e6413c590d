/*
 * Stand-in for the Alipay pay task: no Alipay wallet here, so every payment ends unpaid
 * (status 6001, cancelled) and no web page is taken over as a payment.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "Alipay not available");
        return result;
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowLoading, H5PayCallback callback) {
        return false;
    }
}
