/*
 * Why the push SDK could not get a push token (IYYPushTokenCallback.onFailed).
 */
package com.yy.pushsvc;

public final class YYPushKitErrorCodes {
    public final int code;
    public final String message;

    public YYPushKitErrorCodes(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "YYPushKitErrorCodes{" + code + ", " + message + "}";
    }
}
