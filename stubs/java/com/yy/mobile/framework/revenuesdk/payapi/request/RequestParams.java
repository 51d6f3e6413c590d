/*
 * Stand-in for the payment SDK's common request parameters.
 */
package com.yy.mobile.framework.revenuesdk.payapi.request;

import com.yy.mobile.framework.revenuesdk.baseapi.IToken;

public class RequestParams {
    private long uid;
    private int appId;
    private int usedChannel;
    private long sid;
    private String token;
    private IToken tokenCallback;
    private String traceid;

    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public int getAppId() { return appId; }
    public void setAppId(int appId) { this.appId = appId; }
    public int getUsedChannel() { return usedChannel; }
    public void setUsedChannel(int usedChannel) { this.usedChannel = usedChannel; }
    public long getSid() { return sid; }
    public void setSid(long sid) { this.sid = sid; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public IToken getTokenCallback() { return tokenCallback; }
    public void setTokenCallback(IToken tokenCallback) { this.tokenCallback = tokenCallback; }
    public String getTraceid() { return traceid; }
    public void setTraceid(String traceid) { this.traceid = traceid; }
}
