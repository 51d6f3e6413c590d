/*
 * Stand-in for the analytics SDK's metrics reporter, whose servers can't be had: nothing is sent.
 * Each return-code report to a worker that was added is kept, in order, as a Report (what a
 * sender would have packed); a report to a worker never added is dropped, as the SDK drops it.
 */
package com.yy.hiidostatis.defs.handler;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MetricsHandler {
    /** One kept return-code report. */
    public static class Report {
        public final String worker;
        public final int scode;
        public final String uri;
        public final long timeConsumption;
        public final String code;
        public final Map<String, String> extra;

        Report(String worker, int scode, String uri, long timeConsumption, String code, Map<String, String> extra) {
            this.worker = worker;
            this.scode = scode;
            this.uri = uri;
            this.timeConsumption = timeConsumption;
            this.code = code;
            this.extra = extra == null ? new HashMap<>() : new HashMap<>(extra);
        }
    }

    private final String appKey;
    private final String ver;
    private final Map<String, Long> workers = new LinkedHashMap<>();
    private final List<Report> reports = new ArrayList<>();

    public MetricsHandler(Context context, String appKey, String ver, long expire) {
        this.appKey = appKey;
        this.ver = ver;
    }

    public synchronized void addMetricsWorker(String name, long interval) {
        workers.put(name, interval);
    }

    public synchronized void reportReturnCode(String name, int scode, String uri, long timeConsumption, String code, Map<String, String> extra) {
        if (!workers.containsKey(name)) {
            return;
        }
        reports.add(new Report(name, scode, uri, timeConsumption, code, extra));
    }

    public String getAppKey() {
        return appKey;
    }

    public String getVer() {
        return ver;
    }

    /** The reports kept so far, oldest first. */
    public synchronized List<Report> getReports() {
        return new ArrayList<>(reports);
    }
}
