/*
 * Stand-in for the analytics SDK's app identity (app id, app key, channel, version).
 */
package com.yy.hiidostatis.api;

public class StatisOption {
    private String appId;
    private String appkey;
    private String from;
    private String ver;

    public StatisOption() {
    }

    public StatisOption(String appId, String appkey, String from, String ver) {
        this.appId = appId;
        this.appkey = appkey;
        this.from = from;
        this.ver = ver;
    }

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppkey() { return appkey; }
    public void setAppkey(String appkey) { this.appkey = appkey; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getVer() { return ver; }
    public void setVer(String ver) { this.ver = ver; }
}
