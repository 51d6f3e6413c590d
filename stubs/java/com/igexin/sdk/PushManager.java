/*
 * Stand-in for the Getui push manager: no Getui service here; settings and start do nothing.
 */
package com.igexin.sdk;

import android.content.Context;

/**
 * Every setting and start call does nothing in this stub, unlike Getui, whose initialize starts
 * its push service.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void preInit(Context context) {}
    public void initialize(Context context) {}
    public void setLocationInterval(Context context, long seconds) {}
    public void setImeiEnable(Context context, boolean enable) {}
    public void setImsiEnable(Context context, boolean enable) {}
    public void setMacEnable(Context context, boolean enable) {}
    public void setIccIdEnable(Context context, boolean enable) {}
    public void setSerialNumberEnable(Context context, boolean enable) {}
    public void setCellInfoEnable(Context context, boolean enable) {}
    public void setIpEnable(Context context, boolean enable) {}
    public void setAdvertisingIdEnable(Context context, boolean enable) {}
}
