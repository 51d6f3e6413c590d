/*
 * Push token results. register keeps the app's callback, which the channel registrations answer
 * with the token they got; IPushTokenDelegate observers get every token with its channel type.
 */
package com.yy.pushsvc;

public class YYPushToken {
    private static final YYPushToken INSTANCE = new YYPushToken();

    public interface IYYPushTokenCallback {
        void onFailed(YYPushKitErrorCodes codes);

        void onSuccess(String token);
    }

    public interface IPushTokenDelegate {
        void onRegister(String type, String token);
    }

    public static YYPushToken getInstance() {
        return INSTANCE;
    }

    public void register(IYYPushTokenCallback callback) {
        YYPushCallBackManager.getInstance().setPushTokenCallBack(callback);
    }
}
