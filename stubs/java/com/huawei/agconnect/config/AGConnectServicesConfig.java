/*
 * Stand-in for the Huawei app-gallery config reader: no config file ships, so every key is absent.
 */
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {
    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        return null;
    }
}
