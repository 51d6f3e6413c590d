/*
 * A single enum instance holds one callback. onAuthRes forwards to the callback set last and drops
 * the event when none is set.
 */
package com.yy.sec.yyprivacysdk.callback;

import android.app.Activity;

/**
 * 持有业务层设置的 IPrvCallback，把隐私页面的事件转给它
 */
public enum PrvHandleProxy {
    Instance;

    private IPrvCallback mAuthCallback;

    public void setAuthCallback(IPrvCallback callback) {
        mAuthCallback = callback;
    }

    public void onAuthRes(IPrvCallback.AuthType authType, String data, Activity activity) {
        IPrvCallback callback = mAuthCallback;
        if (callback != null) {
            callback.onAuthRes(authType, data, activity);
        }
    }
}
