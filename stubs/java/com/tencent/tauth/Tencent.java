/*
 * Stand-in for the QQ SDK client: QQ is not installed here, so sign-in is cancelled at once.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static void setIsPermissionGranted(boolean granted) {
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isQQInstalled(Context context) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onCancel();
        return -1;
    }

    /**
     * expiresIn is ignored in this stub, unlike the QQ SDK, which keeps it as the token's
     * lifetime.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
