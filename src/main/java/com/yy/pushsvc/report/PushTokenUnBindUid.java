/*
 * Unbinds an account from this device's push registration. asyncSubmit wraps the caller's
 * Callback, builds a PushTokenUnBindUidTask from a parameter map and queues it in PushThreadPool
 * under the name PushTokenUnBindUid, the name a later bind cancels. Each call() of the task
 * removes the account from the local database, posts the map as JSON, sends metrics and events
 * through PushReporter and fires the callback. A PushTaskCondition counts results in the
 * singleton's tryCount and reports the task complete on REPORT_SUCCESS or once the count passes 5.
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
import com.yy.pushsvc.util.PushLog;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.CommonHelpers;
import unnamed.StringBuilderUtils;
import unnamed.TextUtils2;

/**
 * 解绑请求
 */
public class PushTokenUnBindUid {
    /**
     * Posted to the same report host as the bind request.
     */
    private final static String urlPath = "/push/UnRegPushApp";
    public final static String TAG = "PushTokenUnBindUid";

    private static final PushTokenUnBindUid instance = new PushTokenUnBindUid();

    private PushTokenUnBindUid() {
    }

    public interface Callback {

        /**
         * 完成上报
         * @param appId 项目appid
         * @param account 上报account
         * @param resCode 上报状态码 0： 成功 -1：异常
         */
        void onFinish(int appId, String account, int resCode);
    }


    /**
     * Shared by every condition that asyncSubmit creates, and set back to 0 by each new submit.
     */
    private int tryCount = 0;

    public static int getTryCount(PushTokenUnBindUid unBindUid) {
        return unBindUid.tryCount;
    }

    public static void setTryCount(PushTokenUnBindUid unBindUidn, int count) {
        unBindUidn.tryCount = count;
    }

    public static PushTokenUnBindUid getInstance() {
        return instance;
    }

    /**
     * Null-safe dispatch; invokeCallback offers the same behaviour publicly.
     */
    private static void notifyCallback(Callback cb, int appId, String uid, int code) {
        if (cb != null) {
            cb.onFinish(appId, uid, code);
        }
    }

    public static void invokeCallback(Callback cb, int appId, String uid, int code) {
        notifyCallback(cb, appId, uid, code);
    }

    public static class PushTokenUnBindUidTask implements Callable<Integer> {

        private Context ctx;
        /**
         * call() casts account and tokenID to String and appID to Integer, and makeParams sends
         * every entry as the request body.
         */
        private Map<String, Object> mParams = null;
        private String uploadReason = "uploadInitState";
        private String mPkgName;
        private boolean isTest;
        private Callback tCb;
        private String responseContent;
        private int reportState;
        private boolean mUseCronet = true;

        /**
         * There is no parameter-error state here, so the retry condition finishes early only on
         * REPORT_SUCCESS.
         */
        public static final int REPORT_SUCCESS = 0;
        public static final int REPORT_FAILED = 1;
        public static final int REPORT_TIMEOUT = 2;

        private String hdid;

        /**
         * hdid, package name and test flag are captured once and reused on every retry.
         */
        public PushTokenUnBindUidTask(Context context, Map<String, Object> params, Callback cb) {

            ctx = context;
            mPkgName = ctx.getPackageName();
            mParams = params;
            tCb = cb;
            hdid = DeviceProxy.getHdid(context);
            isTest = CommonHelper.getTestFlag(context);
        }

        private boolean doSubmit() {

            try {

                String host = PushHostCreator.getReportHost(mPkgName, isTest);
                PushHttpReq httpReq = new PushHttpReq(PushHttpReq.HttpProtocol.HTTPS, host, urlPath, makeParams())
                        .addParams("hdid", hdid);
                PushLog.log(TAG, "doSubmit >>>" + mUseCronet + ", " + httpReq);
                PushHttpResp httpResp = mUseCronet ? PushHttpUtil.post(isTest, httpReq) :
                        PushHttpUtil.postUseSystem(isTest, httpReq);
                PushLog.log(TAG, "doSubmit <<< " + httpResp);
                // Success needs status 200 and a non-empty body; otherwise uploadReason carries
                // the HTTP status and body, or the exception text, into the fail event.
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
            } catch (Exception e) {
                e.printStackTrace();
                PushLog.log(TAG, TextUtils2.appendException(e, new StringBuilder("doSubmit, post failed ")));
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

        /**
         * Copies every map entry into a JSON object; if any put throws, the body becomes an empty
         * string and the request is still sent.
         */
        private String makeParams() {
            JSONObject data = new JSONObject();
            try {

                for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                    data.put(entry.getKey(), entry.getValue());
                }
                return data.toString();
            } catch (Throwable e) {
                PushLog.log("set json data exception " + e.getMessage());
                return "";
            }
        }

        /**
         * Returns 0 for a null or non-numeric account instead of throwing, so "abc" gives 0.
         */
        private long parseAccountId(String account) {
            long accountId = 0;
            try {
                accountId = Long.parseLong(account);
            } catch (NumberFormatException e) {
                PushLog.log(TAG, CommonHelpers.concatTwo("parse account failed: ", account));
            }
            return accountId;
        }

        @Override
        public Integer call() {
            PushLog.log("YYTokenUnBindHttp.ReportTask::run");
            String account = (String) mParams.get("account");

            String tokenID = (String) mParams.get("tokenID");
            Integer appID = (Integer) mParams.get("appID");
            long accountId = parseAccountId(account);
            // The local record is removed before the request, again on every retry, whether or not
            // the server later confirms the unbind.
            if (!TextUtils.isEmpty(account)) {
                PushDBHelper.getInstance(ctx).removeAccountFromDB(account);
            }

            PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindReqByHttpCnt");

            // Set to REPORT_TIMEOUT first, then always overwritten by the doSubmit result.
            reportState = REPORT_TIMEOUT;
            boolean bSuccUpload = doSubmit();
            if (bSuccUpload) {
                reportState = REPORT_SUCCESS;
            } else {
                reportState = REPORT_FAILED;
            }

            try {
                if (!TextUtils.isEmpty(responseContent)) {
                    JSONObject respJson = new JSONObject(responseContent);
                    // getInt throws when resCode is absent or not numeric; the catch then skips
                    // this branch's events and callback, but the state is still returned.
                    int resCode = respJson.getInt("resCode");
                    if (reportState == REPORT_SUCCESS) {
                        PushReporter.getInstance().newReportSucEvtToHiido(accountId,
                                "AppUnBindResByHttpEventId",
                                mUseCronet?"1":"0", tokenID);
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState",
                                "appUnBindResByHttpSucCnt");
                        // The callback gets the server's resCode on success and failure alike;
                        // only the path without a body sends -1.
                        invokeCb(appID, account, resCode);
                    } else if (reportState == REPORT_FAILED) {
                        PushReporter.getInstance().newReportFailEvtToHiido(accountId,
                                "AppUnBindResByHttpEventId",
                                mUseCronet?"1":"0", "401",
                                uploadReason, tokenID);
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState",
                                "appUnBindsResByHttpFailCnt");
                        invokeCb(appID, account, resCode);
                    } else {
                        PushReporter.getInstance().newReportFailEvtToHiido(accountId,
                                "AppUnBindResByHttpEventId",
                                mUseCronet?"1":"0", "0",
                                uploadReason, tokenID);
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState",
                                "appUnBindResByHttpTimeoutCnt");
                        invokeCb(appID, account, -1);
                    }
                } else {
                    // Without a body the attempt is logged as a fail event with code 401, and the
                    // callback gets -1.
                    PushReporter.getInstance().newReportFailEvtToHiido(accountId,
                            "AppUnBindResByHttpEventId",
                            (mUseCronet?"1":"0"), "401",
                            uploadReason, tokenID);
                    PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState",
                            "appUnBindsResByHttpFailCnt");
                    invokeCb(appID, account, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return reportState;
        }
    }

    /**
     * Resets the shared counter and queues the task; no pending bind task is cancelled here.
     */
    public void asyncSubmit(Context context, Map<String, Object> params, Callback rb) {
        tryCount = 0;

        Callback retryCallback = (appId, account, resCode) -> notifyCallback(rb, appId, account, resCode);
        PushTokenUnBindUid.PushTokenUnBindUidTask task = new PushTokenUnBindUid.PushTokenUnBindUidTask(context,
                params, retryCallback);
        PushTaskCondition condition = new PushTaskCondition() {
            @Override
            public boolean isTaskComplete(Object obj) {
                // Trace from tryCount 0: results one to six bump the counter and finish only on
                // REPORT_SUCCESS; the seventh result sees 6 and ends the task regardless of its
                // state.
                if (getTryCount(PushTokenUnBindUid.this) > 5) {
                    return true;
                }
                setTryCount(PushTokenUnBindUid.this, getTryCount(PushTokenUnBindUid.this) + 1);
                return obj.equals(PushTokenUnBindUidTask.REPORT_SUCCESS);
            }
        };
        // Queued by name with the timing values 0 and 5000 in milliseconds;
        // PushTokenBindUid.asyncSubmitFrom cancels tasks under this name.
        PushThreadPool.getPool().addScheduledTask("PushTokenUnBindUid", task, 0, 5000, TimeUnit.MILLISECONDS, condition);
    }
}
