/*
 * The fields of one update check request, read when the check URL is built.
 */
package com.duowan.appupdatelib.bean;

/**
 * A plain mutable holder: each setter stores its argument as given and each getter returns it
 * unchanged, with no checks or conversion, so null or empty values pass straight through to
 * whoever reads them.
 */
public class RequestEntity {
    private String appid;
    private String appKey;
    private String sourceVersion;
    private String hdid;
    private String yyno;
    private String channel;
    private String ispType;
    private String netType;
    private String osVersion;
    /**
     * manual is the only numeric field, so it starts at 0, while every String field starts as null
     * until its setter is called.
     */
    private int manual;
    /**
     * uid is kept as a String, so a numeric id has to be turned into text by the caller before
     * setUid.
     */
    private String uid;
    private String country;
    private String flavor;
    /**
     * extend is stored as an opaque String; this class gives it no format and never parses it.
     */
    private String extend;

    public String getAppid() { return appid; }
    public void setAppid(String appid) { this.appid = appid; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getSourceVersion() { return sourceVersion; }
    public void setSourceVersion(String sourceVersion) { this.sourceVersion = sourceVersion; }
    public String getHdid() { return hdid; }
    public void setHdid(String hdid) { this.hdid = hdid; }
    public String getYyno() { return yyno; }
    public void setYyno(String yyno) { this.yyno = yyno; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getIspType() { return ispType; }
    public void setIspType(String ispType) { this.ispType = ispType; }
    public String getNetType() { return netType; }
    public void setNetType(String netType) { this.netType = netType; }
    public String getOsVersion() { return osVersion; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    /**
     * An entity whose setManual was never called returns 0 here, which a reader can't tell apart
     * from an explicit 0.
     */
    public int getManual() { return manual; }
    public void setManual(int manual) { this.manual = manual; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getFlavor() { return flavor; }
    public void setFlavor(String flavor) { this.flavor = flavor; }
    public String getExtend() { return extend; }
    public void setExtend(String extend) { this.extend = extend; }
}
