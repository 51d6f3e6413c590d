/*
 * Sends an "active" report for the push SDK. doSubmit is the entry point on the enum singleton: it
 * records a start event and hands a ReportActiveTask to the push thread pool. The task builds a
 * JSON body of app, SDK, system and device details plus the channel mask. It then posts that body
 * over HTTPS and records a success or failure event tagged with the same mask.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.http.PushHostCreator;
import com.yy.pushsvc.http.PushHttpReq;
import com.yy.pushsvc.http.PushHttpResp;
import com.yy.pushsvc.http.PushHttpUtil;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.TimerTask;

import org.json.JSONObject;

/**
 * @brief 活跃上报
 */
public enum ReportActive {

    INSTANCE;

    /**
     * 统计提交参数
     */
    public static class Params {
        /**
         * Sent unchanged in the JSON body as "chnMask", and as decimal text as the first argument
         * of every start, success and failure event.
         */
        public final int chnMask;   // 渠道的组合掩码

        public Params(int chnMask) {
            this.chnMask = chnMask;
        }
    }

    private static final String TAG = "ReportActive";
    private static final String urlPath = "/push/ReportActive";
    private static final String HIIDO_REPORT_START = "ReportActiveStart";
    private static final String HIIDO_REPORT_SUCESS = "ReportActiveSucess";
    private static final String HIIDO_REPORT_FAILED = "ReportActiveFailed";

    public void doSubmit(Context ctx, Params params) {
        // A null context or params drops the report silently, with no start event.
        if (ctx == null || params == null)
            return;

        try {
            // The start event is recorded on the calling thread before the task is queued, so a
            // start without a matching success or failure means the task never completed.
            PushReporter.getInstance().reportEvent(HIIDO_REPORT_START, params.chnMask+"");
            PushThreadPool.getPool().execute(new ReportActiveTask(ctx, params));
        } catch (Throwable e) {
            Log.e(TAG, "doSubmit: ", e);
        }
    }

    /**
     * Used here only as a Runnable handed to the push thread pool, not scheduled on a Timer.
     */
    public class ReportActiveTask extends TimerTask {
        private Context context;
        private Params mParams;
        private String mPkgName;
        private String hdid;
        private boolean isTest;

        /**
         * Package name, hdid and test flag are read on the submitting thread when the task is
         * built, not when it runs on the pool.
         */
        public ReportActiveTask(Context context, Params params) {
            this.context = context;
            this.mParams = params;
            this.mPkgName = context.getPackageName();
            this.hdid = DeviceProxy.getHdid(this.context);
            this.isTest = CommonHelper.getTestFlag(this.context);
        }

        @Override
        public void run() {
            try {
                JSONObject jObj = new JSONObject();
                jObj.put("appID", AppPackageUtil.getAppKey(context));
                jObj.put("appVer", AppPackageUtil.getAppVersion(context));
                jObj.put("sdkVer", CommonHelper.getSdkVersion());
                jObj.put("sysVer", AppPackageUtil.getSDKVersion());
                jObj.put("brand", Build.BRAND);
                jObj.put("model", Build.MODEL);
                jObj.put("hdid", hdid);
                jObj.put("chnMask", mParams.chnMask);

                // The JSON goes as the HTTPS body to the report host chosen by package name and
                // test flag; hdid is also attached as a separate request parameter.
                PushHttpReq postData = new PushHttpReq(PushHttpReq.HttpProtocol.HTTPS,
                        PushHostCreator.getReportHost(mPkgName, isTest), urlPath, jObj.toString())
                        .addParams("hdid", hdid);

                PushLog.log(TAG, "doSubmit >>>" + mUseCronet + ", " + postData);
                PushHttpResp response = mUseCronet
                        ? PushHttpUtil.post(isTest, postData)
                        : PushHttpUtil.postUseSystem(isTest, postData);
                PushLog.log(TAG, "doSubmit <<<" + response);

                // A failure event carries the response's result as an extra argument; an exception
                // anywhere in building or sending carries the stack trace text instead.
                if (response.isSuccess) {
                    PushReporter.getInstance().reportEvent(HIIDO_REPORT_SUCESS, mParams.chnMask+"");
                } else {
                    PushReporter.getInstance().reportEvent(HIIDO_REPORT_FAILED, mParams.chnMask+"", response.result+"");
                }
            } catch (Throwable e) {
                String msg = Log.getStackTraceString(e);
                PushLog.log(TAG, "- ReportActiveTask: failed: " + msg);
                PushReporter.getInstance().reportEvent(HIIDO_REPORT_FAILED, mParams.chnMask+"", msg);
            }
        }

        /**
         * Starts true, which selects PushHttpUtil.post; false would select postUseSystem.
         */
        private boolean mUseCronet = true;
    }

}
