/*
 * Static entry point with no state of its own: each method forwards at once to a shared instance,
 * all but one to the PrvControlManager singleton, so configuration, consent, login reporting, the
 * double-list page and account mode all reach that same manager.
 */
package com.yy.sec.yyprivacysdk;

import android.content.Context;

import com.yy.sec.yyprivacysdk.callback.IPrvCallback;
import com.yy.sec.yyprivacysdk.callback.PrvHandleProxy;
import com.yy.sec.yyprivacysdk.ui.IDoubleListCallBack;

public class PrvDataManager {

    /**
     * 设置隐私设置的配置桢
     */
    public static void setPrivacyControlConfig(PrivacyControlConfig config) {
        PrvControlManager.getInstance().setPrivacyControlConfig(config);
    }

    /**
     * 是否同意了隐私协议
     */
    public static void setAgreePolicy(Boolean agree) {
        // The boxed Boolean is handed over unchanged, so a null reaches the manager as is.
        PrvControlManager.getInstance().setAgreePolicy(agree);
    }

    /**
     * 用户登录成功之后触发上报
     */
    public static void reportWhenLoginSuccess() {
        PrvControlManager.getInstance().triggerReportWhenLoginSuccess();
    }

    /**
     * 跳转双清单界面
     */
    public static void gotoDoubleListUserPage(Context context, IDoubleListCallBack back) {
        PrvControlManager.getInstance().gotoDoubleListUserPage(context, back);
    }

    /**
     * 隐私授权 Js回调
     */
    public static void setPrvH5Callback(IPrvCallback iPrvCallback) {
        // Unlike every other method here, this registers the callback on PrvHandleProxy.Instance
        // rather than on the control manager.
        PrvHandleProxy.Instance.setAuthCallback(iPrvCallback);
    }

    /**
     * 设置登录态模式，YY账号或第三方账号
     */
    public static void setYYAccountMode(boolean is) {
        PrvControlManager.getInstance().setYYAccountMode(is);
    }
}
