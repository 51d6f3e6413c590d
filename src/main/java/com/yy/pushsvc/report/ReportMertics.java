/*
 * Sends the push SDK's return codes to the metrics reporter of the statistics SDK.
 */
package com.yy.pushsvc.report;

import android.content.Context;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.defs.handler.MetricsHandler;

public class ReportMertics {
    private static final String WORKER = "yypush_metrics";
    private static final long INTERVAL_SECONDS = 60;
    /**
     * Stays null until initMetricsWorker runs, so reportReturnCode drops any report sent before
     * then.
     */
    private MetricsHandler mHandler;

    public void initMetricsWorker(Context context, String appKey, String sdkVersion) {
        mHandler = new MetricsHandler(context, appKey, sdkVersion, HiidoSDK.instance().getOptions().getDefaultMetricsExpire());
        // Registers the one worker, named by WORKER, that every report goes to, with a 60-second
        // interval.
        mHandler.addMetricsWorker(WORKER, INTERVAL_SECONDS);
    }

    public void reportReturnCode(int scode, String uri, long timeConsumption, String code) {
        if (mHandler != null) {
            // scode, uri, time and code go straight to the handler, with null in the last
            // argument.
            mHandler.reportReturnCode(WORKER, scode, uri, timeConsumption, code, null);
        }
    }
}
