package com.yy.sec.yyprivacysdk.callback;

import android.app.Activity;

/**
 * 隐私页面（H5）交给业务层处理的事件
 */
public interface IPrvCallback {
    enum AuthType {
        /** H5 请求跳转子页面，data 为 H5 传来的参数 */
        onH5GotoSubPageEvent
    }

    void onAuthRes(AuthType authType, String data, Activity activity);
}
