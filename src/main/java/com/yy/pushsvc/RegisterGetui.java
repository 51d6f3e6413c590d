/*
 * Sets up the Getui push SDK behind one shared lazily created instance. register pre-initializes
 * the SDK, sets a 30-minute location interval, turns off collection of device identifiers, cell,
 * IP and advertising data, and calls initialize last.
 */
package com.yy.pushsvc;

import android.content.Context;

import com.igexin.sdk.PushManager;

public class RegisterGetui {
    private static final String TAG = "RegisterGetui";

    private static RegisterGetui instance = null;

    private RegisterGetui() {
    }

    /**
     * Checks for null again under the class lock, so two threads racing on the first call don't
     * both construct an instance.
     */
    public static RegisterGetui getInstance() {
        if (instance == null) {
            synchronized (RegisterGetui.class) {
                if (instance == null) {
                    instance = new RegisterGetui();
                }
            }
        }
        return instance;
    }

    /**
     * Nothing records a finished registration, so each call runs the whole sequence again.
     */
    public void register(Context context) {
        //SDK 初始化
        PushManager.getInstance().preInit(context);
        //setLocationInterval，定位间隔设为 30 min
        PushManager.getInstance().setLocationInterval(context,1800L);
        //推送sdk定制化配置项 - 取消手机数据采集
        PushManager.getInstance().setImeiEnable(context, false); // 关闭IMEI
        PushManager.getInstance().setImsiEnable(context, false); // 关闭IMSI 敏感信息
        PushManager.getInstance().setMacEnable(context, false); // 关闭MAC
        PushManager.getInstance().setIccIdEnable(context, false); // 关闭IccId
        PushManager.getInstance().setSerialNumberEnable(context, false); // 关闭设备SN
        PushManager.getInstance().setCellInfoEnable(context, false); // 关闭基站信息采集
        PushManager.getInstance().setIpEnable(context, false); // 关闭IP地址
        PushManager.getInstance().setAdvertisingIdEnable(context, false); // 关闭advertisingId
        // Runs after every switch above is set, so they are in place when the SDK starts.
        PushManager.getInstance().initialize(context);
    }
}
