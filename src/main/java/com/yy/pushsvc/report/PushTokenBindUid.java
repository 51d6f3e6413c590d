/*
 * Registers the current user account against this device's push tokens by posting a JSON report to
 * the push report host, with retries through PushThreadPool. asyncSubmitFrom checks the
 * TicketInfo, builds the report under the singleton's lock with buildReportValue, copies it and
 * hands the copy to a PushTokenBindUidTask. The pool runs the task's call(), which posts through
 * doSubmit, sends metrics and events through PushReporter and fires the caller's Callback. A
 * PushTaskCondition judges each returned state and counts attempts in the singleton's shared
 * tryCount. Scheduling a bind first cancels any pending unbind task.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.text.TextUtils;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.base.PushTaskCondition;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.http.PushHostCreator;
import com.yy.pushsvc.http.PushHttpReq;
import com.yy.pushsvc.http.PushHttpResp;
import com.yy.pushsvc.http.PushHttpUtil;
import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LogFormatter;
import unnamed.SignUtil;
import unnamed.StringBuilderUtils;
import unnamed.TextUtils2;

public class PushTokenBindUid {
    private static final String TAG = "PushTokenBindUid";

    /**
     * Request path appended to the host from PushHostCreator.getReportHost; the unbind class posts
     * its own path to the same host.
     */
    private static final String urlPath = "/push/RegPushApp";

    private static final PushTokenBindUid instance = new PushTokenBindUid();

    /**
     * Set once when the class loads, so it is the same for every report in this process and
     * differs after a restart; makeReportVersion puts it into reportVer.
     */
    private static final long lifeCycleVersion = System.currentTimeMillis();

    private PushTokenBindUid() {
    }

    /**
     * Attempt counter that the retry condition in asyncSubmitFrom reads and bumps; there is one
     * per singleton, so all scheduled bind conditions share it and each new submit sets it back to
     * 0.
     */
    private int tryCount = 0;

    /**
     * Static accessors let the anonymous PushTaskCondition reach the outer instance's counter
     * through PushTokenBindUid.this.
     */
    public static int getTryCount(PushTokenBindUid bindUid) {
        return bindUid.tryCount;
    }

    public static void setTryCount(PushTokenBindUid bindUid, int count) {
        bindUid.tryCount = count;
    }

    /**
     * @deprecated 请使用 {@link #getInstance()}
     */
    @Deprecated
    public static PushTokenBindUid getinstance() {
        return instance;
    }

    public static PushTokenBindUid getInstance() {
        return instance;
    }

    public interface Callback {

        /**
         * 完成报告
         *
         * @param appId 项目appid
         * @param account 报告account
         * @param resCode 报告状态码 0： 成功 3： 参数错误 -1：异常
         */
        void onFinish(int appId, String account, int resCode);
    }

    // Returns null when building fails or no third-party token is stored
    private JSONObject buildReportValue(Context context, String account, int tickType, String appTicket) {
        JSONObject data = null;
        try {
            // The ticket is logged as is only when it is null or empty; any real value shows as
            // ***.
            PushLog.log(TAG, ".setReportValue, uid:" + account + ",appTicketType:" + tickType + ", ticket:"
                    + (StringUtil.isNullOrEmpty(appTicket) ? appTicket : "***"));

            data = new JSONObject();

            String hdid = DeviceProxy.getHdid(context);
            String tokenId = CommonHelper.getYYToken(context, hdid);

            // All stored third-party tokens as one array; the same array goes into thirdToken and,
            // as JSON text, into the reportVer digest.
            JSONArray tokenArray = PushDBHelper.getInstance(context).getAllToken();

            data.put("appID", AppPackageUtil.getAppKey(context));
            data.put("account", account);
            data.put("reportVer", makeReportVersion(account, tokenArray.toString()));
            data.put("ticket", AppPackageUtil.getAccountTicket(context));
            data.put("sdkVer", String.valueOf(CommonHelper.getVersion()));
            data.put("appVer", AppPackageUtil.getAppVersion(context));
            data.put("term", "1");
            data.put("multiBind", false);
            data.put("tokenID", tokenId);
            data.put("deviceID", hdid);
            data.put("hdid", hdid);
            data.put("macAddr", "");

            data.put("appTicket", appTicket);
            data.put("appTicketType", tickType);

            data.put("thirdToken", tokenArray);
            // The object is already filled before this check, so the finally block still logs it,
            // masked, while the caller gets null and reports REPORT_PARAM_ERROR.
            if (tokenArray.length() <= 0) {
                PushLog.log(TAG, ".setReportValue, thirdToken empty");
                return null;
            }

            return data;
        } catch (Throwable e) {
            PushLog.log(TAG, ".setReportValue set json data exception " + e.getMessage());
            return null;
        } finally {
            // Runs on every exit path; data is null here only if the exception came before the
            // JSONObject was created.
            PushLog.log(TAG, ".setReportValue, data=" + maskTickets(data));
        }
    }

    // Copy of the report data for logging, with the tickets hidden
    private static String maskTickets(JSONObject data) {
        // A null report logs as the text null.
        if (data == null) {
            return "null";
        }
        try {
            // Masking works on a re-parsed copy, so the object that is sent keeps its tickets, and
            // a failed copy yields a placeholder instead of throwing out of the finally block.
            JSONObject copy = new JSONObject(data.toString());
            if (copy.has("ticket")) {
                copy.put("ticket", "***");
            }
            if (copy.has("appTicket")) {
                copy.put("appTicket", "***");
            }
            return copy.toString();
        } catch (Throwable e) {
            return "<unprintable>";
        }
    }

    /**
     * The builder from LogFormatter.prefixed for the account is extended with lifeCycleVersion and
     * with the SignUtil.digest of the token list text, each after a dash, so a changed token list
     * or a new process gives a new version.
     */
    private String makeReportVersion(String account, String thirdTokenList) {
        return LogFormatter.prefixed(account, "-").append(lifeCycleVersion).append("-")
                .append(SignUtil.digest(thirdTokenList))
                .toString();
    }

    public void asyncSubmitFrom(Context context, TicketInfo ticketInfo, Callback cb) {
        // Rejects a missing ticket, an empty uid, tickType -1 or an empty appTicket before any
        // work; the callback gets REPORT_PARAM_ERROR (3), with an empty account when ticketInfo
        // itself is null.
        if (ticketInfo == null || StringUtil.isNullOrEmpty(ticketInfo.uid) ||
                ticketInfo.tickType == -1 || StringUtil.isNullOrEmpty(ticketInfo.appTicket)) {
            PushLog.log(TAG, ".asyncSubmitFrom, account is empty or appTicket is empty or appTicketType is -1");
            if (cb != null) {
                cb.onFinish(AppPackageUtil.getAppKey(context), ticketInfo == null ? "" : ticketInfo.uid, PushTokenBindUidTask.REPORT_PARAM_ERROR);
            }
            return;
        }

        // The lock covers building the report, the tryCount reset and the scheduling, so two
        // concurrent submits cannot interleave their reports or counter resets.
        synchronized (this) {
            // 每次都实时建立数据
            JSONObject data = buildReportValue(context, ticketInfo.uid, ticketInfo.tickType, ticketInfo.appTicket);
            if (data == null) {
                PushLog.log(TAG, ".asyncSubmitFrom, setReportValue failed");
                if (cb != null) {
                    cb.onFinish(AppPackageUtil.getAppKey(context), ticketInfo.uid, PushTokenBindUidTask.REPORT_PARAM_ERROR);
                }
                return;
            }
            // Restarts the shared attempt budget for the condition below.
            tryCount = 0;
            JSONObject newData;
            try {
                // The task gets its own parsed copy, so it can rewrite tokenID in doSubmit without
                // touching data.
                newData = new JSONObject(data.toString());
            } catch (Throwable e) {
                PushLog.log(TAG, ".asyncSubmitFrom, snapshot failed: " + e.getMessage());
                if (cb != null) {
                    cb.onFinish(AppPackageUtil.getAppKey(context), ticketInfo.uid, PushTokenBindUidTask.REPORT_PARAM_ERROR);
                }
                return;
            }
            // Forwards to cb only when it is non-null.
            Callback reportCb = new Callback() {
                @Override
                public void onFinish(int appId, String account, int resCode) {
                    if (cb != null) {
                        cb.onFinish(appId, account, resCode);
                    }
                }
            };
            PushTokenBindUidTask task = new PushTokenBindUidTask(context, newData, reportCb);

            PushTaskCondition condition = new PushTaskCondition() {
                @Override
                public boolean isTaskComplete(Object obj) {
                    // Trace from tryCount 0: results one to six each bump the counter and finish
                    // only on REPORT_SUCCESS or REPORT_PARAM_ERROR; at the seventh result tryCount
                    // is 6, so the condition answers complete whatever the state. obj is compared
                    // with boxed int constants, so it has to be the Integer returned by call().
                    if (getTryCount(PushTokenBindUid.this) <= 5) {
                        setTryCount(PushTokenBindUid.this, (getTryCount(PushTokenBindUid.this) + 1));
                        if (!obj.equals(PushTokenBindUidTask.REPORT_SUCCESS) && !obj.equals(PushTokenBindUidTask.REPORT_PARAM_ERROR)) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return true;
                    }

                }
            };
            // Drops any pending task that PushTokenUnBindUid.asyncSubmit queued under this name
            // before the bind is queued.
            PushThreadPool.getPool().cancelTask("PushTokenUnBindUid");
            // Queued by name with the timing values 50 and 8000 in milliseconds; the condition
            // above judges each returned state.
            PushThreadPool.getPool().addScheduledTask("PushTokenBindUid", task, 50, 8000, TimeUnit.MILLISECONDS, condition);
        }
    }


    /**
     * Makes one bind attempt per call(): posts the prepared JSON, reports the outcome to
     * PushReporter and the callback, and returns one of the REPORT_ constants.
     */
    public static class PushTokenBindUidTask implements Callable<Integer> {

        private Context context;
        private JSONObject mData = null;
        /**
         * Failure text sent with fail events; doSubmit replaces it with the HTTP status or the
         * exception, or appends to it when the body is empty.
         */
        private String uploadReason = "uploadInitState";
        private String tToken;
        private String mPkgName;
        private boolean isTest;
        private Callback tCb;
        private String responseContent;
        private int reportState;
        private boolean mUseCronet = true;

        /**
         * Returned by call() and read by the retry condition; REPORT_PARAM_ERROR is also the
         * resCode 3 that Callback gets for bad input.
         */
        public static final int REPORT_SUCCESS = 0;
        public static final int REPORT_FAILED = 1;
        public static final int REPORT_TIMEOUT = 2;
        public static final int REPORT_PARAM_ERROR = 3;


        private String hdid;

        /**
         * Package name, hdid and test flag are read once here and reused by every retry of this
         * task.
         */
        public PushTokenBindUidTask(Context context, JSONObject data, Callback cb) {

            this.context = context;
            mPkgName = context.getPackageName();
            this.tCb = cb;

            hdid = DeviceProxy.getHdid(context);
            isTest = CommonHelper.getTestFlag(context);
            this.mData = data;
        }

        private boolean doSubmit() {
            try {

                // The token is fetched on the first attempt only and written over tokenID in the
                // task's copy; later attempts reuse tToken.
                if (StringUtil.isNullOrEmpty(tToken)) {
                    tToken = CommonHelper.getYYToken(context, hdid);
                    mData.put("tokenID", tToken);
                }

                String host = PushHostCreator.getReportHost(mPkgName, isTest);
                PushHttpReq httpReq = new PushHttpReq(PushHttpReq.HttpProtocol.HTTPS, host, urlPath, mData.toString())
                        .addParams("hdid", hdid);
                PushLog.log(TAG, "doSubmit >>>" + mUseCronet + ", " + httpReq);
                PushHttpResp httpResp = mUseCronet ? PushHttpUtil.post(isTest, httpReq) :
                        PushHttpUtil.postUseSystem(isTest, httpReq);
                PushLog.log(TAG, "doSubmit <<< " + httpResp);
                // Only status 200 with a non-empty body counts as success, and only then is
                // responseContent set.
                if (httpResp.statusCode == 200) {
                    responseContent = httpResp.result;
                    if ((responseContent == null) || responseContent.isEmpty()) {
                        uploadReason = uploadReason + " responseContent is null or empty";
                        return false;
                    }
                    return true;
                } else {
                    uploadReason = "httpCode:" + httpResp.statusCode + ", reason:" + httpResp.result;
                    return false;
                }
            } catch (Throwable e) {
                PushLog.log(TAG, TextUtils2.appendThrowable(e, new StringBuilder("doSubmit, post failed ")));
                uploadReason = e.toString();
                return false;
            }
        }

        private void invokeCb(final int appId, final String account, final int rescode) {
            if (tCb != null) {
                PushLog.log(TAG, StringBuilderUtils.buildInvokeLog(appId, "- invokeCb: appid=", ",accout=", account, ",rescode=")
                        .append(rescode).toString());
                tCb.onFinish(appId, account, rescode);
            }
        }

        @Override
        public Integer call() {
            PushLog.log(TAG, ".ReportTask::run");
            // Starts as REPORT_TIMEOUT and is always replaced by the doSubmit outcome before it is
            // returned.
            reportState = REPORT_TIMEOUT;
            int appId = mData.optInt("appID");
            String account = mData.optString("account");
            int appTicketType = mData.optInt("appTicketType", -1);
            String appTicket = mData.optString("appTicket");
            // Checks the task's own copy again; this path returns REPORT_PARAM_ERROR without the
            // callback or metrics, and the condition then treats the task as complete.
            if (account.isEmpty() || appTicket.isEmpty() || appTicketType == -1) {
                PushLog.log(".ReportTask::run, account is empty or appTicket is empty or appTicketType is -1");
                return REPORT_PARAM_ERROR;
            }
            PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState", "appBindReqByHttpCnt");
            if (doSubmit()) {
                reportState = REPORT_SUCCESS;
            } else {
                reportState = REPORT_FAILED;
            }
            try {
                if (!TextUtils.isEmpty(responseContent)) {
                    JSONObject respJson = new JSONObject(responseContent);
                    // resCode and the account id default to 0 when absent or not a number, as
                    // the account id does in the branch without a body.
                    int resCode = respJson.optInt("resCode");
                    long accountId = respJson.optLong("account");
                    if (reportState == REPORT_SUCCESS) {
                        PushReporter.getInstance().newReportSucEvtToHiido(accountId,
                                "AppBindResByHttpEventId", mUseCronet ? "1" : "0", tToken);

                        PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState",
                                "appBindResByHttpSucCnt");
                        // On success the callback gets the server's resCode, not REPORT_SUCCESS.
                        invokeCb(appId, account, resCode);
                    } else if (reportState == REPORT_FAILED) {
                        PushReporter.getInstance().newReportFailEvtToHiido(accountId,
                                "AppBindResByHttpEventId",
                                mUseCronet ? "1" : "0", "401", uploadReason, tToken);
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState",
                                "appBindsResByHttpFailCnt");
                        invokeCb(appId, account, resCode);
                    } else {
                        PushReporter.getInstance().newReportFailEvtToHiido(accountId,
                                "AppBindResByHttpEventId",
                                mUseCronet ? "1" : "0", "0",
                                uploadReason, tToken);
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState",
                                "appBindResByHttpTimeoutCnt");
                        invokeCb(appId, account, -1);
                    }

                    // if setReportValue and ack have a different token
                    String returnToken = respJson.optString("tokenID");
                    if (!TextUtils.isEmpty(returnToken) && !returnToken.equals(tToken)) {
                        tToken = returnToken;
                        CommonHelper.setYYToken(context, hdid, tToken);
                    }
                } else {
                    // No usable body: the event's account id falls back to 0 when the account is
                    // not a number, and the callback gets -1.
                    long accountId = 0;
                    try {
                        accountId = Long.parseLong(account);
                    } catch (NumberFormatException e) {
                        PushLog.log(TAG, "parse account failed: " + account);
                    }
                    PushReporter.getInstance().newReportFailEvtToHiido(accountId,
                            "AppBindResByHttpEventId", (mUseCronet ? "1" : "0"), "401",
                            uploadReason, tToken);
                    PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState",
                            "appBindsResByHttpFailCnt");
                    invokeCb(appId, account, -1);
                }
            } catch (Throwable e) {
                // Errors from parsing, reporting or the callback are only printed; the state is
                // still returned.
                e.printStackTrace();
            }

            return reportState;
        }
    }

}
