/*
 * Stand-in for the analytics SDK's device-id store: the hdid is a random id made once per install
 * and kept in the app's preferences (in memory only while no context is given).
 */
package com.yy.hiidostatis.inner.util.hdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceProxy {
    private static String hdid;

    public static synchronized String getHdid(Context context) {
        if (hdid != null) return hdid;
        if (context == null) return hdid = UUID.randomUUID().toString().replace("-", "");
        SharedPreferences sp = context.getSharedPreferences("hdid_store", Context.MODE_PRIVATE);
        hdid = sp.getString("hdid", null);
        if (hdid == null) {
            hdid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("hdid", hdid).apply();
        }
        return hdid;
    }
}
