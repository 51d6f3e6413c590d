/*
 * Wraps the Hiido statistics SDK. initHiido registers callbacks that pass the device id and OAID
 * on to DwItna whenever the SDK delivers them. The report methods send counters and return codes
 * under a fixed scode. Each report's URI joins the app name, the event key and the current
 * ABTestManager state, so reports are split by run-code setting.
 */
package com.yy.udbauth.monitor;

import android.content.Context;

import com.dw.android.itna.DwItna;
import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.StatisAPI;
import com.yy.hiidostatis.defs.controller.OaidController;
import com.yy.udbauth.AuthSDK;
import com.yy.udbauth.Global;

public class HiidoManager {

    private static final int SCODE = 50404;
    private static HiidoManager mIns;

    private StatisAPI mStatisAPI;

    static {
        mIns = new HiidoManager();
    }

    public static HiidoManager getInstance() {
        return mIns;
    }

    private HiidoManager() {
    }

    private String getUri(String event) {
        // Example: app name "demo", event "login" and state RunCode_On give
        // "demo/login/RunCode_On".
        return  Global.getAppName() + "/" + event  + "/" + ABTestManager.getInstance().getState();
    }

    public void initHiido(Context context, String appKey, String channel, long uid) {
        HiidoSDK.instance().getHdid(context, new HiidoSDK.HdidReceiver() {
            //获取设备id
            @Override
            public void onHdidReceived(String s) {
                DwItna.setHdid(s);
            }
        });
        HiidoSDK.instance().getOptions().addOaidInitListener(new OaidController.OaidInitListener() {
            @Override
            public void initFinish(boolean success, String oaid, String method) {
                AuthSDK.authLog("oaid setOAID: success:" + success + ", oaid:" + oaid);
                // A failed OAID lookup still sets an empty OAID, so DwItna gets a value each time
                // this listener fires.
                if (success) {
                    DwItna.setOAID(oaid);
                } else {
                    DwItna.setOAID("");
                }
            }
        });
    }

    public void reportCount(String key, int count) {
        // The key is passed twice, once inside the URI and again as its own argument.
        HiidoSDK.instance().reportCount(50404, getUri(key), key, count);
    }

    public void reportReturnCode(String event, long code, String msg) {
        HiidoSDK.instance().reportReturnCode(50404, getUri(event), code, msg);
    }
}
