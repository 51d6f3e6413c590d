/*
 * Sends push-service telemetry through one shared instance to two sinks: a ReportMertics worker
 * for return-code metrics and a Hiido StatisAPI for events. init must run first, because it stores
 * the application context, reads scode from the manifest and creates both sinks. Until then almost
 * every report method silently does nothing, and reportRun throws. Return-code reports are
 * filtered by per-uri counters held in mReportToMetricsMap, with mUriToMetricsReqMap naming which
 * code counts as a request. Event payloads that need the context are built on PushThreadPool.
 * Click and show reports that arrive before init schedule init on that pool and then retry
 * themselves.
 */
package com.yy.pushsvc.report;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.hiidostatis.api.StatisOption;
import com.yy.hiidostatis.defs.StatisAPI;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushReporter {
    private static final String TAG = "PushReporter";
    /**
     * Created eagerly at class load. With the private constructor this is the only instance, so
     * getInstance() and this always refer to the same object.
     */
    private static final PushReporter instance = new PushReporter();
    private Context mContext;
    private ApplicationInfo mInfo = null;
    private ReportMertics reportmetrics;
    /**
     * Metrics service code, where 0 means unset. initMetricsWorker reads it from the manifest only
     * while it is still 0, so a value assigned before init wins. ReportMertics is initialised only
     * when the code ends up non-zero.
     */
    public int scode = 0;
    private StatisAPI statisAPI;
    /**
     * For each uri key, a one-entry map holding that key's running counter; the entry appears the
     * first time reportReturnCodeToMetrics sees the key.
     */
    private ConcurrentHashMap<String, HashMap<String, Integer>> mReportToMetricsMap =
            new ConcurrentHashMap();
    /**
     * Maps a state uri to the return code that counts as a new request for it; keys missing here
     * are reported only on their first call.
     */
    private ConcurrentHashMap<String, String> mUriToMetricsReqMap = new ConcurrentHashMap();

    /**
     * Value key for one notification event; equality and hashing cover all five fields.
     */
    public static class InnerNode {
        final String channelType;
        final String event;
        final boolean isUnreadMsg;
        final long msgid;
        final long pushid;

        public InnerNode(String ev, String channelType, long msgid, long pushid, boolean isUnreadMsg) {
            this.event = ev;
            this.channelType = channelType;
            this.msgid = msgid;
            this.pushid = pushid;
            this.isUnreadMsg = isUnreadMsg;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // getClass is used rather than instanceof, so a subclass instance never equals an
            // InnerNode.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            InnerNode innerNode = (InnerNode) o;
            if (this.msgid != innerNode.msgid || this.pushid != innerNode.pushid ||
                    this.isUnreadMsg != innerNode.isUnreadMsg) {
                return false;
            }
            String str = this.event;
            // A null event matches only a null event; channelType follows the same rule below.
            if (str == null ? innerNode.event != null : !str.equals(innerNode.event)) {
                return false;
            }
            String channel = this.channelType;
            if (channel != null) {
                return channel.equals(innerNode.channelType);
            }
            if (innerNode.channelType == null) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            String str = this.event;
            int i = 0;
            int hashCode = (str != null ? str.hashCode() : 0) * 31;
            String channel = this.channelType;
            if (channel != null) {
                i = channel.hashCode();
            }
            long msgId = this.msgid;
            long pushId = this.pushid;
            // Combines the fields with the usual multiply-by-31 scheme, folding each long by
            // xoring its high and low 32 bits. Example: null event and channel, msgid 0, pushid 0
            // and unread true give 1.
            return ((((((hashCode + i) * 31) + ((int) (msgId ^ (msgId >>> 32)))) * 31) +
                    ((int) (pushId ^ (pushId >>> 32)))) * 31) + (this.isUnreadMsg ? 1 : 0);
        }
    }

    public static PushReporter getInstance() {
        return instance;
    }

    private PushReporter() {
        this.mUriToMetricsReqMap.put("LoginPushState", "LoginPushReqCnt");
        this.mUriToMetricsReqMap.put("AppBindState", "appBindReqCnt");
        this.mUriToMetricsReqMap.put("AppUnBindState", "appUnBindReqCnt");
        this.mUriToMetricsReqMap.put("AppBindByHttpState", "appBindReqByHttpCnt");
        this.mUriToMetricsReqMap.put("AppUnBindByHttpState", "appUnBindReqByHttpCnt");
        this.mUriToMetricsReqMap.put("Gttokenstate", "GetuiTokenReqCnt");
        this.mUriToMetricsReqMap.put("Mitokenstate", "MiTokenReqCnt");
        this.mUriToMetricsReqMap.put("Hwtokenstate", "HwTokenReqCnt");
        this.mUriToMetricsReqMap.put("Upushtokenstate", "UmengTokenReqCnt");
        this.mUriToMetricsReqMap.put("YYTokenState", "YYTokenReqCnt");
        this.mUriToMetricsReqMap.put("Oppotokenstate", "OppoTokenReqCnt");
        this.mUriToMetricsReqMap.put("Meizutokenstate", "MeizuTokenReqCnt");
        this.mUriToMetricsReqMap.put("Vivotokenstate", "VivoTokenReqCnt");
    }

    /**
     * Forwards the code directly, skipping the per-uri counting that reportReturnCodeToMetrics
     * applies; it does nothing before init creates reportmetrics.
     */
    public void newReportReturnCodeToMetrics(String returnCode, String metricsData) {
        ReportMertics reportMertics = this.reportmetrics;
        if (reportMertics != null) {
            reportMertics
                    .reportReturnCode(this.scode, returnCode, 10, metricsData);
        }
    }

    /**
     * Logs in every case, but sends only once init has created statisAPI.
     */
    public void newReportSucEvtToHiido(long uid, String callerTag, String key, String callerFunc) {
        PushLog.log(
                TAG + ".newReportSucEvtToHiido: upload success to hiido, aid = " + callerTag);
        StatisAPI statisAPI = this.statisAPI;
        if (statisAPI != null) {
            statisAPI.reportSuccess(uid, callerTag, key, 0, callerFunc);
        }
    }

    /**
     * Like the success path: logs always, sends only after init.
     */
    public void newReportFailEvtToHiido(long
                                                uid, String callerTag, String key, String callerFunc, String errorCode,
                                        String errorMsg) {
        PushLog.log(
                TAG + ".newReportFailEvtToHiido: upload fail to hiido, aid = " + callerTag);
        StatisAPI statisAPI = this.statisAPI;
        if (statisAPI != null) {
            statisAPI.reportFailure(uid, callerTag, key, callerFunc, errorCode,
                    errorMsg);
        }
    }

    /**
     * Static accessors that the Runnables below use to read this instance's fields from the pool
     * thread.
     */
    public static Context getContext(PushReporter pushReporter) {
        return pushReporter.mContext;
    }

    public static StatisAPI getStatisAPI(PushReporter pushReporter) {
        return pushReporter.statisAPI;
    }

    /**
     * reportmetrics is assigned even when scode stays 0. Later init calls therefore neither create
     * nor initialise another worker, and reportReturnCode calls go to a ReportMertics whose
     * initMetricsWorker never ran.
     */
    private void initMetricsWorker(Context context) {
        PushLog.log(TAG, ".initMetricsWorker");
        if (this.scode == 0) {
            setMetricsScodeFromManifest(context);
        }
        if (this.reportmetrics == null) {
            this.reportmetrics = new ReportMertics();
            if (this.scode != 0) {
                this.reportmetrics.initMetricsWorker(context, CommonHelper.HIIDO_APP_KEY, CommonHelper.getSdkVersion());
            }
        }
    }

    // Counts requests up and their results down per uri; reports only while the count stays non-negative.
    private boolean __isNeedReportReportDetail(String metricsData, String returnCode,
                                               HashMap<String, Integer> hashMap) {
        // The first parameter receives the uri key and the second the return code, as
        // reportReturnCodeToMetrics passes them. Keys absent from mUriToMetricsReqMap are never
        // reported after their first call.
        if (!this.mUriToMetricsReqMap.containsKey(metricsData)) {
            return false;
        }
        String str = this.mUriToMetricsReqMap.get(metricsData);
        Integer num = hashMap.get(metricsData);
        if (num == null) {
            return false;
        }
        // Example for LoginPushState, whose entry starts at 1. A result code takes it to 0 and
        // reports. A second result code would give -1, so the entry is reset to 0 and nothing is
        // sent. A LoginPushReqCnt code then raises it to 1 and reports.
        if (returnCode.equals(str)) {
            num = Integer.valueOf(num.intValue() + 1);
        } else {
            num = Integer.valueOf(num.intValue() - 1);
        }
        // Clamping at 0 stops surplus results from building a debt, so the next request code is
        // reported at once.
        if (num.intValue() < 0) {
            hashMap.put(metricsData, Integer.valueOf(0));
            return false;
        } else if (num.intValue() < 0) {
            return false;
        } else {
            hashMap.put(metricsData, num);
            return true;
        }
    }

    /**
     * Null arguments are ignored. The first code seen for a key is always reported and seeds that
     * key's counter at 1. Later codes go through __isNeedReportReportDetail.
     */
    public void reportReturnCodeToMetrics(String metricsArr, String metricsData) {
        if (this.mReportToMetricsMap != null && metricsArr != null && metricsData != null) {
            HashMap hashMap = this.mReportToMetricsMap.get(metricsArr);
            if (hashMap == null) {
                HashMap hashMap2 = new HashMap();
                hashMap2.put(metricsArr, Integer.valueOf(1));
                this.mReportToMetricsMap.put(metricsArr, hashMap2);
                ReportMertics reportMertics = this.reportmetrics;
                if (reportMertics != null) {
                    reportMertics.reportReturnCode(this.scode, metricsArr, 10, metricsData);
                }
            } else if (__isNeedReportReportDetail(metricsArr, metricsData, hashMap)) {
                ReportMertics reportMertics2 = this.reportmetrics;
                if (reportMertics2 != null) {
                    reportMertics2.reportReturnCode(this.scode, metricsArr, 10, metricsData);
                }
            }
        }
    }

    private void initHiidoSdk(Context context) {
        PushLog.log(TAG, ".initHiidoSdk");
        // The null check keeps the first StatisAPI across repeated init calls. The from field is
        // the host app key converted to a string.
        if (this.statisAPI == null) {
            StatisOption statisOption = new StatisOption();
            statisOption.setAppkey(CommonHelper.HIIDO_APP_KEY);
            statisOption.setAppId("");
            StringBuilder sb = new StringBuilder();
            sb.append(AppPackageUtil.getAppKey(context));
            sb.append("");
            statisOption.setFrom(sb.toString());
            statisOption.setVer(AppPackageUtil.getAppVersion(context));
            this.statisAPI = HiidoSDK.instance().createNewStatisApi();
            this.statisAPI.init(context, statisOption);
            this.statisAPI.reportDo(0);
        }
    }

    /**
     * Synchronized so that lazy inits started by the click and show paths run one at a time.
     * mContext keeps a null or Application context as given and otherwise stores its application
     * context, while the helpers still receive the original context. Any failure is only logged,
     * and whatever was set before it stays in place.
     */
    public synchronized void init(Context context) {
        this.mContext = context;
        if (!(context == null || (context instanceof Application))) {
            this.mContext = context.getApplicationContext();
        }
        try {
            initMetricsWorker(context);
            initHiidoSdk(context);
        } catch (Throwable th) {
            PushLog.log(
                    TAG, "PushReport init failed!");
        }
    }

    /**
     * Returns at once. The payload, including the context-derived app, version and network fields,
     * is built and sent on PushThreadPool. The catch covers only scheduling, not errors inside
     * run().
     */
    public void reportEvent(final String event, final String bak1, final String bak2, final String bak3, final List<String> reserves) {
        try {
            if (this.statisAPI != null) {
                PushThreadPool.getPool().execute(new Runnable() {
                    public void run() {
                        StatisContent statisContent = new StatisContent();
                        statisContent.put("event", event);
                        statisContent.put("business_app", AppPackageUtil.getAppKey(PushReporter.getContext(PushReporter.this)));
                        statisContent.put("business_appver", AppPackageUtil.getAppVersion(PushReporter.getContext(PushReporter.this)));
                        statisContent.put("net", NetUtil.getNetWorkType(PushReporter.getContext(PushReporter.this)));
                        statisContent.put("rom", RomUtils.getRomInfo().display());
                        statisContent.put("bak1", bak1);
                        statisContent.put("bak2", bak2);
                        statisContent.put("bak3", bak3);
                        List list = reserves;
                        if (list != null) {
                            // Sends at most six reserves, as reserve3 through reserve8. For
                            // example, a two-item list fills reserve3 and reserve4, and a ten-item
                            // list drops items 6 to 9.
                            for (int i = 0; i < list.size() && i < 6; i++) {
                                statisContent.put("reserve" + (i + 3), (String) list.get(i));
                            }
                        }
                        PushReporter.getStatisAPI(PushReporter.this).reportStatisticContent("pushevent", statisContent, true, true);
                        PushLog.log(
                                "PushReporter.reportEvent:" + statisContent);
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "reportEvent exception:" + e);
        }
    }

    /**
     * Reaches the five-argument form as event=bak1, bak1=bak2, bak2=bak3, an empty bak3 and no
     * reserves.
     */
    public void reportEvent(String bak1, String bak2, String bak3) {
        reportEvent(bak1, bak2, bak3, "");
    }

    /**
     * Each argument moves one slot left: bak1 is sent as the event name and bak4 as bak3, with no
     * reserves.
     */
    public void reportEvent(String bak1, String bak2, String bak3, String bak4) {
        reportEvent(bak1, bak2, bak3, bak4, null);
    }

    /**
     * Sends value as bak1, with bak2 and bak3 empty.
     */
    public void reportEvent(String event, String value) {
        reportEvent(event, value, "", "");
    }

    /**
     * Unlike reportEvent, there is no try block here, so an exception from submitting to the pool
     * reaches the caller.
     */
    public void reportAliveEvent(final boolean isBack, final String sid, final String subsid, final int fsate, final int tstate, final boolean isHeartbeat) {
        if (this.statisAPI != null) {
            PushThreadPool.getPool().execute(new Runnable() {
                public void run() {
                    PushLog.log(
                            PushReporter.TAG, "- reportAliveEvent: isToBack=" + isBack + ",\nsid=" + sid + ",\nsubsid=" + subsid + ",\nfsate=" + fsate + ",\ntstate=" + tstate + ",\nisHeartbeat=" + isHeartbeat);
                    StatisContent statisContent = new StatisContent();
                    // isBack selects the event name. report_type is 1 for a heartbeat and 0
                    // otherwise, and bak1 carries the send time in epoch milliseconds.
                    statisContent.put("event", isBack ? "reportAppBackgroupTime" : "reportAppFrontTime");
                    statisContent.put("business_app", AppPackageUtil.getAppKey(PushReporter.getContext(PushReporter.this)));
                    statisContent.put("business_appver", AppPackageUtil.getAppVersion(PushReporter.getContext(PushReporter.this)));
                    statisContent.put("sessionid", sid);
                    statisContent.put("subsessionid", subsid);
                    statisContent.put("from_state", fsate);
                    statisContent.put("to_state", tstate);
                    statisContent.put("report_type", isHeartbeat ? 1 : 0);
                    statisContent.put("bak1", System.currentTimeMillis());
                    PushReporter.getStatisAPI(PushReporter.this).reportStatisticContent("yypushservice", statisContent, true, true);
                }
            });
        }
    }

    /**
     * Runs on the calling thread. The account id comes from PushMgr, and fromCronet is sent as "1"
     * or "0".
     */
    public void reportThirdTokenEventToHiido(String actionID, String reportReason, boolean fromCronet) {
        PushLog.log(TAG, ".reportThirdTokenEventToHiido eid:" + actionID + " reason:" + reportReason);
        if (this.statisAPI != null) {
            Property property = new Property();
            property.putString("reportReason", reportReason);
            property.putString("fromCronet", fromCronet ? "1" : "0");
            this.statisAPI.reportTimesEvent(PushMgr.getInstace().getAccount(), "reportThirdPartyTokenEvent", actionID, property);
        }
    }

    public void reportHmsVersionEventToHiido(long uid, String callerTag, String key, Property property) {
        PushLog.log(TAG, ".reportHmsVersionEventToHiido eid:" + callerTag);
        StatisAPI statisAPI = this.statisAPI;
        if (statisAPI != null) {
            statisAPI.reportTimesEvent(uid, callerTag, key, property);
        }
    }

    public void reportPermissionEventToHiido(long uid, String callerTag, String key, Property property) {
        PushLog.log(TAG, ".reportPermissionEventToHiido, label:" + key + ", eid:" + callerTag);
        StatisAPI statisAPI = this.statisAPI;
        if (statisAPI != null) {
            statisAPI.reportTimesEvent(uid, callerTag, key, property);
        }
    }

    public void reportNotificationEventToHiido(long uid, String callerTag, String key, Property property) {
        PushLog.log(TAG, ".reportNotificationEventToHiido, label:" + key + ", eid:" + callerTag);
        StatisAPI statisAPI = this.statisAPI;
        if (statisAPI != null) {
            statisAPI.reportTimesEvent(uid, callerTag, key, property);
        }
    }

    /**
     * property must not be null, because it is logged before the statisAPI check. Each entry is
     * copied into a Hiido Property as a string field.
     */
    public void reportFetchOutlieMsgEventToHiido(String actionID, String reportReason, Map<String, String> property) {
        PushLog.log(TAG, ".reportFetchOutlieMsgEventToHiido, label:" + reportReason + ", eid:" + actionID
                + ", property:" + property.toString());
        if (this.statisAPI != null) {
            Property property2 = new Property();
            for (Map.Entry<String, String> entry : property.entrySet()) {
                property2.putString(entry.getKey(),
                        entry.getValue());
            }
            this.statisAPI.reportTimesEvent(PushMgr.getInstace().getAccount(), actionID, reportReason, property2);
        }
    }

    /**
     * Static re-entry point the lazy Runnable uses to rerun the click report after init.
     */
    public static void callUploadClickEvt(PushReporter pushReporter, Context context,
                                          String channelType, long msgid, long pushid, boolean isUnreadMsg) {
        pushReporter.handleUploadClickEvtToHiido(context, channelType, msgid, pushid, isUnreadMsg);
    }

    /**
     * Returns 1 when both ids are 0 or something throws, and 0 otherwise. From the lazy branch, 0
     * means only that a retry was scheduled: that Runnable runs init on the pool thread and
     * re-enters here only if statisAPI is then set, taking the reporting branch.
     */
    private int handleUploadClickEvtToHiido(final Context ctx, final String channelType, final long msgid,
                                            final long pushid, final boolean isUnreadMsg) {
        if (pushid == 0 && msgid == 0) {
            return 1;
        }
        try {
            if (this.statisAPI == null) {
                PushLog.log(TAG, ".uploadClickEvtToHiido lazy msgid:" + msgid);
                PushThreadPool.getPool().execute(new Runnable() {
                    public void run() {
                        PushReporter.this.init(ctx);
                        if (PushReporter.getStatisAPI(PushReporter.this) != null) {
                            PushReporter.callUploadClickEvt(PushReporter.this, ctx, channelType, msgid, pushid, isUnreadMsg);
                        }
                    }
                });
            } else {
                PushLog.log(TAG, ".uploadClickEvtToHiido msgid:" + msgid);
                Property property = new Property();
                property.putString("msgid", String.valueOf(msgid));
                property.putString("pushid", String.valueOf(pushid));
                property.putString("unread", String.valueOf(isUnreadMsg));
                // channelType becomes the event label, and the ids and unread flag are sent as
                // string properties.
                reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushNotificationClicked", channelType, property);
            }
            return 0;
        } catch (Throwable th) {
            Log.e(TAG, "uploadClickEvtToHiido: ", th);
            return 1;
        }
    }

    public int uploadClickEvtToHiido(final Context ctx, final String
            channelType, final long msgid, final long pushid, final boolean isUnreadMsg) {
        StringBuilder sb = new StringBuilder();
        sb.append(".uploadClickEvtToHiido msgid:");
        sb.append(msgid);
        sb.append(", pushid:");
        sb.append(pushid);
        sb.append(", channelType:");
        sb.append(channelType);
        PushLog.log(TAG, sb.toString());
        return handleUploadClickEvtToHiido(ctx, channelType, msgid, pushid, isUnreadMsg);
    }

    public static void callUploadNotificationShowReport(PushReporter pushReporter, Context context, String channelType, long msgid, long pushid, boolean isUnreadMsg) {
        pushReporter.handleUploadNotificationShowReport(context, channelType, msgid, pushid, isUnreadMsg);
    }

    /**
     * Same flow as the click path, but it reports PushNotificationShowed, returns nothing, and
     * only logs when both ids are 0.
     */
    private void handleUploadNotificationShowReport(final Context ctx, final String
            channelType, final long msgid, final long pushid, final boolean isUnreadMsg) {
        try {
            if (pushid == 0 && msgid == 0) {
                PushLog.log(
                        TAG, "- uploadNotificationShowReport: pushid&msgid is 0");
            } else if (this.statisAPI == null) {
                PushLog.log(TAG, ".uploadNotificationShowReport lazy msgid:" + msgid);
                PushThreadPool.getPool().execute(new Runnable() {
                    public void run() {
                        PushReporter.this.init(ctx);
                        if (PushReporter.getStatisAPI(PushReporter.this) != null) {
                            PushReporter.callUploadNotificationShowReport(PushReporter.this, ctx, channelType, msgid, pushid, isUnreadMsg);
                        }
                    }
                });
            } else {
                PushLog.log(TAG, ".uploadNotificationShowReport msgid:" + msgid);
                Property property = new Property();
                property.putString("msgid", String.valueOf(msgid));
                property.putString("pushid", String.valueOf(pushid));
                property.putString("unread", String.valueOf(isUnreadMsg));
                reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushNotificationShowed", channelType, property);
            }
        } catch (Throwable th) {
            PushLog.log(TAG, "- uploadNotificationShowReport exception:" + th);
        }
    }

    /**
     * Always returns 0, whether the ids were both 0, the report was deferred, or it failed.
     */
    public int uploadNotificationShowReport(final Context ctx, final String
            channelType, final long msgid, final long pushid, final boolean isUnreadMsg) {
        StringBuilder sb = new StringBuilder();
        sb.append("- uploadNotificationShowReport channelType:");
        sb.append(channelType);
        sb.append(", msgID:");
        sb.append(msgid);
        sb.append(", pushId:");
        sb.append(pushid);
        sb.append(", unreadFlag ");
        sb.append(isUnreadMsg);
        PushLog.log(
                TAG, sb.toString());
        handleUploadNotificationShowReport(ctx, channelType, msgid, pushid, isUnreadMsg);
        return 0;
    }

    /**
     * 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled. When the key
     * is absent, scode keeps its value. A null metaData or a failed lookup is caught and logged.
     */
    private void setMetricsScodeFromManifest(Context context) {
        try {
            this.mInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128);
            if (this.mInfo.metaData.containsKey("metricsScode")) {
                this.scode = this.mInfo.metaData.getInt("metricsScode");
                PushLog.log("PushMgr" + ".setMetricsScodeFromManifest, will upload thirdparty tokenstate, get metricsScode from AndroidManifest, metricsScode = " + this.scode);
                return;
            }
            PushLog.log("PushMgr" + ".setMetricsScodeFromManifest, will upload thirdparty tokenstate, get metricsScode from AndroidManifest, metricsScode = " + this.scode);
        } catch (Exception e) {
            PushLog.log(
                    "AppPackageUtil.getmetricsScode error: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Inserts an empty key, so each later argument moves one slot: key is sent as callerFunc and
     * callerFunc as errorCode, while errorMsg stays errorMsg.
     */
    public void newReportFailEvtToHiido(long uid, String callerTag, String key, String callerFunc, String errorMsg) {
        newReportFailEvtToHiido(uid, callerTag, "", key, callerFunc, errorMsg);
    }

    /**
     * Goes through the singleton, which is this same object, and sends actionID as the event name
     * with reportReason as bak1 on the pool.
     */
    public void reportABTestEventToHiido(String actionID, String reportReason) {
        getInstance().reportEvent(actionID, reportReason);
    }

    /**
     * key is sent in the callerFunc slot, and the key slot is left empty.
     */
    public void newReportSucEvtToHiido(long uid, String callerTag, String key) {
        newReportSucEvtToHiido(uid, callerTag, "", key);
    }

    /**
     * There is no null check, so calling this before init has created statisAPI throws
     * NullPointerException.
     */
    public void reportRun() {
        this.statisAPI.reportRun(0);
    }
}
