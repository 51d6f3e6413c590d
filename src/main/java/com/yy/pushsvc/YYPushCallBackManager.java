/*
 * Holds the app's push callbacks: the token callback and the account of the current binding.
 */
package com.yy.pushsvc;

public class YYPushCallBackManager {
    private static final YYPushCallBackManager INSTANCE = new YYPushCallBackManager();
    /**
     * Volatile, so a callback set on one thread is seen by readers on others; null until set.
     */
    private volatile YYPushToken.IYYPushTokenCallback mPushTokenCallBack;
    private volatile IUdbCallback mUdbCallback;

    public static YYPushCallBackManager getInstance() {
        return INSTANCE;
    }

    public YYPushToken.IYYPushTokenCallback getPushTokenCallBack() {
        return mPushTokenCallBack;
    }

    public void setPushTokenCallBack(YYPushToken.IYYPushTokenCallback callback) {
        mPushTokenCallBack = callback;
    }

    public IUdbCallback getUdbCallback() {
        return mUdbCallback;
    }

    /**
     * Replaces any earlier callback; passing null clears it, and getUdbCallback then returns null.
     */
    public void setUdbCallback(IUdbCallback callback) {
        mUdbCallback = callback;
    }
}
