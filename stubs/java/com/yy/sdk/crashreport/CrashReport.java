/*
 * Stands in for the crash report SDK, whose upload server can't be had. Java crashes are still
 * caught: the crash callbacks run, the report (stack, ids, extra info, user log list) is written
 * to <cache>/crashreport/<crashId>.txt, and the previous handler then gets the crash. ANR
 * detection runs the main looper block monitor and the ANRDetector.
 */
package com.yy.sdk.crashreport;

import android.app.Application;
import android.content.Context;

import com.yy.sdk.crashreport.anr.ANRDetector;
import com.yy.sdk.crashreport.anr.AnrMonitor;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CrashReport {
    private static final String TAG = "CrashReport";

    public interface CrashCallback {
        void preCrashCallback(boolean isNativeCrash, String dumpFile, String dumpSymbolFile, String logFile);

        void afterCrashCallback(String crashId, boolean isNativeCrash, String dumpFile, String dumpSymbolFile, String logFile);

        void crashCallback(String crashId, boolean isNativeCrash, String dumpFile, String dumpSymbolFile, String logFile);
    }

    /** Hands on a Java stack to keep with the crash report. */
    public interface JavaStackListener {
        void getJavaStack(String javaStack);
    }

    public static class CrashReportBuilder {
        Context context;
        String appId;
        String appMarket;
        String guid;

        public CrashReportBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public CrashReportBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public CrashReportBuilder setAppMarket(String appMarket) {
            this.appMarket = appMarket;
            return this;
        }

        public CrashReportBuilder setGUid(String guid) {
            this.guid = guid;
            return this;
        }
    }

    private static CrashReportBuilder sBuilder;
    private static long sUid;
    private static CrashCallback sCrashCallback;
    private static ANRDetector.ANRListener sAnrListener;
    private static ANRDetector sAnrDetector;
    private static final Map<String, String> sExtInfo = new LinkedHashMap<>();
    private static List<String> sUserLogList = new ArrayList<>();

    public static synchronized void init(CrashReportBuilder builder) {
        if (sBuilder != null) {
            return;
        }
        sBuilder = builder;
        ReportUtils.setGUid(builder.guid);
        if (builder.context.getApplicationContext() instanceof Application) {
            ((Application) builder.context.getApplicationContext()).registerActivityLifecycleCallbacks(ActivityHistory.INSTANCE);
        }
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            handleCrash(thread, throwable);
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });
    }

    private static void handleCrash(Thread thread, Throwable throwable) {
        String crashId = UUID.randomUUID().toString();
        ReportUtils.sCrashId = crashId;
        CrashCallback callback = sCrashCallback;
        try {
            if (callback != null) {
                callback.preCrashCallback(false, null, null, null);
            }
            File dir = new File(sBuilder.context.getCacheDir(), "crashreport");
            dir.mkdirs();
            File file = new File(dir, crashId + ".txt");
            try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
                out.println("appId=" + sBuilder.appId + " market=" + sBuilder.appMarket + " guid=" + ReportUtils.getGUid() + " uid=" + sUid);
                out.println("thread=" + thread.getName());
                for (Map.Entry<String, String> entry : sExtInfo.entrySet()) {
                    out.println(entry.getKey() + "=" + entry.getValue());
                }
                out.println("userLogs=" + sUserLogList);
                if (ReportUtils.sJavaStack != null) {
                    out.println("javaStack=" + ReportUtils.sJavaStack);
                }
                throwable.printStackTrace(out);
            }
            if (callback != null) {
                callback.crashCallback(crashId, false, null, null, file.getAbsolutePath());
                callback.afterCrashCallback(crashId, false, null, null, file.getAbsolutePath());
            }
        } catch (Throwable e) {
            Log.e(TAG, "write crash report failed: " + e);
        }
    }

    public static void startANRDetecting(Context context) {
        startANRDetecting(context, 5L);
    }

    /** thresholdSec: how long the main looper may stay on one message before it is logged. */
    public static synchronized void startANRDetecting(Context context, long thresholdSec) {
        AnrMonitor.openAnrMonitor(thresholdSec * 1000);
        if (sAnrDetector == null) {
            sAnrDetector = new ANRDetector(context, info -> {
                ANRDetector.ANRListener listener = sAnrListener;
                if (listener != null) {
                    listener.onANRDetected(info);
                }
            });
            sAnrDetector.start();
        }
    }

    public static void setANRListener(ANRDetector.ANRListener listener) {
        sAnrListener = listener;
    }

    public static void setUid(long uid) {
        sUid = uid;
    }

    public static void addExtInfo(Map<String, String> extInfo) {
        sExtInfo.putAll(extInfo);
    }

    public static void setCrashCallback(CrashCallback callback) {
        sCrashCallback = callback;
    }

    public static void setUserLogList(List<String> userLogList) {
        sUserLogList = new ArrayList<>(userLogList);
    }
}
