/*
 * Stand-in for the analytics SDK's metrics reporter: it records nothing.
 */
package com.yy.hiidostatis.defs.handler;

import android.content.Context;

import java.util.Map;

public class MetricsHandler {
    public MetricsHandler(Context context, String appKey, String ver, long expire) {
    }

    public void addMetricsWorker(String name, long interval) {
    }

    public void reportReturnCode(String name, int scode, String uri, long timeConsumption, String code, Map<String, String> extra) {
    }
}
