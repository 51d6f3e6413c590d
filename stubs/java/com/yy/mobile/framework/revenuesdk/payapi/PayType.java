/*
 * Stand-in for the payment SDK's pay methods: channel and method name as sent to the server.
 */
package com.yy.mobile.framework.revenuesdk.payapi;

public enum PayType {
    GOOGLE_PLAY("Google", "GooglePlay"),
    WECHAT_PAY("Weixin", "WapApp"),
    WECHAT_SIGN("Weixin", "Sign"),
    ALI_PAY("Zfb", "WapApp"),
    ALI_PAY_SIGN("Zfb", "Sign");

    private final String channel;
    private final String method;

    PayType(String channel, String method) {
        this.channel = channel;
        this.method = method;
    }

    public String getChannel() {
        return channel;
    }

    public String getMethod() {
        return method;
    }

    public String toSimpleStr() {
        return channel + "_" + method;
    }
}
