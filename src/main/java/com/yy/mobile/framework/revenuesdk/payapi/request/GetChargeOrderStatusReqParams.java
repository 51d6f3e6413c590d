package com.yy.mobile.framework.revenuesdk.payapi.request;

import com.yy.mobile.framework.revenuesdk.baseapi.IToken;

/**
 * 订单状态查询参数
 */
public class GetChargeOrderStatusReqParams {
    private long uid;
    private long sid;
    private int appId;
    private int usedChannel;
    private String orderId;
    private String token;
    private IToken tokenCallback;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public long getSid() { return sid; }
    public void setSid(long sid) { this.sid = sid; }
    public int getAppId() { return appId; }
    public void setAppId(int appId) { this.appId = appId; }
    public int getUsedChannel() { return usedChannel; }
    public void setUsedChannel(int usedChannel) { this.usedChannel = usedChannel; }
    public String getOrderId() { return orderId; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public IToken getTokenCallback() { return tokenCallback; }
    public void setTokenCallback(IToken tokenCallback) { this.tokenCallback = tokenCallback; }
}
