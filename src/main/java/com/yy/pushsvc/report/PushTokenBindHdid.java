/*
 * Collects third-party push tokens for this device, keyed by an integer type, and uploads the ones
 * the server has not yet confirmed, together with the device hdid and the app's own token.
 * doReportTask loads stored tokens once and builds the shared JSON body, and addThridpartToken
 * records newly obtained tokens. Both then call execReportTask, which schedules a
 * PushTokenBindHdidTask on the thread pool. Each task run posts the pending tokens, marks the
 * types the server echoes back as uploaded in mTokenMap, may save a new tokenID, and sends start,
 * success and failure events through PushReporter. mTokenMap, the token strings and mJsonData are
 * shared between the caller threads and the pool task, so doReportTask is expected to have filled
 * mJsonData before a task posts.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.base.PushTaskCondition;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.base.TokenUploadState;
import com.yy.pushsvc.http.PushHostCreator;
import com.yy.pushsvc.http.PushHttpReq;
import com.yy.pushsvc.http.PushHttpResp;
import com.yy.pushsvc.http.PushHttpUtil;
import com.yy.pushsvc.util.AesUtils;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.SignUtil;
import unnamed.TextUtils2;
import unnamed.LogFormatter;
import unnamed.LogUtil;
import unnamed.CommonHelpers;
import unnamed.LogUtils;

public class PushTokenBindHdid {

    private static final String TAG = "PushTokenBindHdid";
    private static final String TOKEN_REPORT_SUCCESS = "TokenReportSuccess";
    private static final String TOKEN_START_REPORT = "TokenStartReport";
    /**
     * Path appended to the host from PushHostCreator.getReportHost to form the HTTPS POST target.
     */
    private static final String urlPath = "/push/ReportThirdToken";

    private static final PushTokenBindHdid instance = new PushTokenBindHdid();

    /**
     * Set once when the class loads, so it differs after every process restart; it forms the
     * middle part of reportVer.
     */
    private static final long lifeCycleVersion = System.currentTimeMillis(); //RunTime生命周期版本号(标识当程序被重启后会更新)
    /**
     * Type key to token plus a flag saying whether the server confirmed it. When a state changes,
     * the code puts a new TokenUploadState in the map rather than changing the old one.
     */
    private ConcurrentHashMap<Integer, TokenUploadState> mTokenMap = new ConcurrentHashMap<>(); //存放需要上报到yyServer的第三方推送token
    /**
     * Read from CommonHelper in doReportTask; picks the test report host and the test mode of the
     * HTTP calls.
     */
    private boolean mIsTest = false;
    private String mHdid;
    private JSONObject mJsonData;
    private boolean mUseCronet = true;
    /**
     * Set by doReportTask so its setup runs once; cleared by addThridpartToken so a later
     * doReportTask runs the setup again.
     */
    private volatile boolean isNeedUploadDeviceInfo = false;
    /**
     * Token fields start as empty strings, so the isEmpty checks in saveThirdPartyTokenToMapFromDb
     * work without null checks. A non-empty value means the token is already known, and the
     * database is then not read for it.
     */
    private volatile String yyToken = "";
    private volatile String gtToken = "";
    private volatile String fcmToken = "";
    private volatile String systemToken = "";
    private PushDBHelper mDBHelper;
    /**
     * Counts how often the success condition of the current schedule has been checked;
     * execReportTask resets it.
     */
    private int tryCount = 0;

    //单例
    private PushTokenBindHdid() {
    }

    public static PushTokenBindHdid getInstance() {
        return instance;
    }

    /**
     * Schedules the task with a 100 ms first delay and a 5000 ms period until successCondition
     * returns true. Trace with every run failing: checks one to six see tryCount 0 to 5, raise it
     * to 6 and return false; the seventh check sees 6 > 5 and returns true whatever the result
     * was.
     */
    private synchronized void execReportTask(final Context context) {
        tryCount = 0;
        PushTokenBindHdidTask reportTask = new PushTokenBindHdidTask(context);
        PushTaskCondition successCondition = new PushTaskCondition() {
            @Override
            public boolean isTaskComplete(Object result) {
                if (tryCount > 5) {
                    return true;
                }
                tryCount++;
                // result is the Integer returned by PushTokenBindHdidTask.call, compared against
                // REPORT_SUCCESS (0).
                return result.equals(PushTokenBindHdidTask.REPORT_SUCCESS);
            }
        };
        PushThreadPool.getPool().addScheduledTask("PushTokenBindHdid", reportTask, 100L, 5000L, TimeUnit.MILLISECONDS, successCondition);
    }

    //支持的第三方token
    //记录活跃token的对应的平台名称和mask
    private static final HashMap<Integer, String> sTokenMaskToType = new HashMap<Integer, String>() {{
            put(0, "yypush");
            put(1, "Xiaomi");
            put(2, "HUAWEI");
            put(4, "Umeng");
            put(8, "GT");
            put(16, "Meizu");
            put(32, "OPPO");
            put(64, "vivo");
            put(89, "HONOR");
            put(128, "FCM");
        }
    };

    /**
     * Returns the static map itself, so changes made by a caller are seen by every lookup in this
     * class.
     */
    public static HashMap getTokenMaskToType(){
        return sTokenMaskToType;
    }

    /**
     * 根据字符串获得key，这样比效率会很低
     */
    private static Integer getTokenMask(String value) {
        // Linear scan that returns the first key whose name equals value exactly, case included.
        // It returns null for an unknown name, and addThridpartToken then drops the token.
        for (Map.Entry<Integer, String> entry : sTokenMaskToType.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * reportVer is built from the hdid, dashes, lifeCycleVersion and SignUtil.digest of the stored
     * token JSON, so it changes when the process restarts or the stored tokens change.
     */
    private String makeReportVersion(String hdid, String rspTokens) {
        return LogFormatter
                .startBuilder(hdid, "-") //前序版本号
                .append(lifeCycleVersion) //生命周期版本号
                .append("-") //分隔
                .append(SignUtil.digest(rspTokens)) //根据pushdb中的token计算出的校验码
                .toString();
    }

    /**
     * 将从数据库中读取的第三方token插入到TokenMap
     */
    private void saveThirdPartyTokenToMapFromDb(final Context context) {
        // The database is read only while the in-memory token is empty, so a token already set by
        // addThridpartToken is kept over the stored one. put replaces any entry of the same type
        // with a not-uploaded state.
        if (gtToken.isEmpty()) {
            if (mDBHelper.hasStrKey("DBKeyThirdPartyGtToken")) {
                gtToken = mDBHelper.getStrVal("DBKeyThirdPartyGtToken");
            }
            if (!gtToken.isEmpty()) {
                TokenUploadState uploadState = new TokenUploadState(gtToken, false);
                mTokenMap.put(8, uploadState);
                PushLog.log(TAG, ".saveThirdPartyTokenToMapFromDb gt token from db");
            }
        }

        if (fcmToken.isEmpty()) {
            if (mDBHelper.hasStrKey("DBKeyThirdPartyFcmToken")) {
                fcmToken = mDBHelper.getStrVal("DBKeyThirdPartyFcmToken");
            }
            if (!fcmToken.isEmpty()) {
                TokenUploadState uploadState = new TokenUploadState(fcmToken, false);
                mTokenMap.put(128, uploadState);
                PushLog.log(TAG, ".saveThirdPartyTokenToMapFromDb fcm token from db");
            }
        }
        // A stored system token is used only when some vendor push service is supported, and its
        // type comes from getTokenMaskByManufacturer. manufacturer is used only in the log lines.
        if (TextUtils.isEmpty(systemToken)) {
            String manufacturer = Build.MANUFACTURER;
            if (mDBHelper.hasStrKey("DBKeyThirdPartyPushToken")) {
                systemToken = mDBHelper.getStrVal("DBKeyThirdPartyPushToken");
            }
            if (!TextUtils.isEmpty(systemToken) && isHasSysSupport(context)) {
                PushLog.log(TAG, LogUtils.newBuilderPair(".saveThirdPartyTokenToMapFromDb get sys token from db,MANUFACTURER=", manufacturer, ",token=").append(systemToken).toString());
                Integer mask = getTokenMaskByManufacturer(context);
                if (mask != null) {
                    TokenUploadState uploadState = new TokenUploadState(systemToken, false);
                    mTokenMap.put(mask, uploadState);
                }
            } else {
                PushLog.log(TAG, LogUtils.newBuilderPair(".saveThirdPartyTokenToMapFromDb unfit sys token,MANUFACTURER=", manufacturer, ",token=").append(systemToken).toString());
            }
        }
    }

    /**
     * 获取manufacturer对应的mask
     *
     * @return 成功获取到返回非空
     */
    private Integer getTokenMaskByManufacturer(Context context) {
        // Checks the supported services in a fixed order and returns the first match, so a device
        // reporting several services gets the earliest one here. It returns null when none is
        // supported, and the stored token is then not added.
        if (AppPackageUtil.isSupportMipush(context)) {
            return 1;
        }
        if (AppPackageUtil.isSupportHms(context)) {
            return 2;
        }

        if (AppPackageUtil.isSupportHonor(context)) {
            return 89;
        }

        if (AppPackageUtil.isSupportOpush(context)) {
            return 32;
        }

        if (AppPackageUtil.isSupportVivoPush(context)) {
            return 64;
        }

        if (AppPackageUtil.isSupportMeizuPush(context)) {
            return 16;
        }
        return null;
    }

    /**
     * Runs the same six checks as getTokenMaskByManufacturer, so it is true exactly when that
     * method returns non-null.
     */
    private boolean isHasSysSupport(Context context) {
        return AppPackageUtil.isSupportHms(context) ||
                AppPackageUtil.isSupportHonor(context) ||
                AppPackageUtil.isSupportMipush(context) ||
                AppPackageUtil.isSupportOpush(context) ||
                AppPackageUtil.isSupportMeizuPush(context) ||
                AppPackageUtil.isSupportVivoPush(context);
    }

    /**
     * Builds mJsonData, the request body. doSubmit later overwrites tokenID and adds thirdToken on
     * each run. If a JSONException occurs, mJsonData keeps whatever fields were put before it, but
     * it is not null.
     */
    private void setReportValue(Context context) {
        try {
            PushLog.log(TAG, ".setReportValue");
            mJsonData = new JSONObject();
            String hdid = DeviceProxy.getHdid(context);

            // reportVer is computed from every token the database holds at this moment, not only
            // from those in mTokenMap.
            JSONArray reportThirdToken = PushDBHelper.getInstance(context).getAllToken();
            mJsonData.put("appID", AppPackageUtil.getAppKey(context));
            mJsonData.put("tokenID", yyToken);
            String ticket = AppPackageUtil.getAccountTicket(context);
            mJsonData.put("ticket", ticket);
            mJsonData.put("sdkVer", CommonHelper.getVersion());
            mJsonData.put("appVer", CommonHelper.getAppVer(context));
            mJsonData.put("hdid", hdid);
            mJsonData.put("reportVer", makeReportVersion(hdid, reportThirdToken.toString()));
            mJsonData.put("term", "1"); //填支持的终端
            JSONObject extra = new JSONObject();
            extra.put("cuid", "");
            mJsonData.put("extra", extra);
            // The manufacturer string is sent encrypted through AesUtils rather than as plain
            // text.
            mJsonData.put("br", AesUtils.aesEncrypt(Build.MANUFACTURER));
        } catch (JSONException e) {
            PushLog.log(TAG, ".setReportValue exception:" + e.getMessage());
        }
    }

    /**
     * Records a token reported under a platform name and schedules an upload. An unknown name is
     * dropped. A token equal to the stored one for that type is ignored, so repeated callbacks do
     * not reschedule. Any name other than GT or FCM is treated as the system token and is stored
     * only when a vendor push service is supported. Even then, execReportTask still runs and
     * uploads other pending entries.
     */
    public void addThridpartToken(Context context, String manufacturerType, String newToken) {
        PushLog.log(TAG, LogUtils.concat4(".addThirdpartToken type:", manufacturerType, ", token:", newToken));
        try {
            Integer mask = PushTokenBindHdid.getTokenMask(manufacturerType);
            if (mask == null) {
                PushLog.log(TAG, ".addThirdpartToken fiter >>type:" + manufacturerType + ", token:" + newToken);
                return;
            }
            // Clearing the flag lets the next doReportTask call load tokens from the database and
            // rebuild mJsonData again.
            isNeedUploadDeviceInfo = false;
            if (mTokenMap.containsKey(mask)) {
                if (mTokenMap.get(mask) != null && newToken.equals(mTokenMap.get(mask).getToken())) {
                    PushLog.log(TAG, ".addThirdpartToken token already insert");
                    return;
                }
                PushLog.log(TAG, ".addThirdpartToken token updated, upload again");
                // Removing the old entry drops its uploaded flag, so the changed token is sent
                // again.
                mTokenMap.remove(mask);
            }
            if (manufacturerType.equals("GT")) {
                gtToken = newToken;
                TokenUploadState gtTokenUploadState = new TokenUploadState(gtToken, false);
                mTokenMap.put(mask, gtTokenUploadState);
            } else if (manufacturerType.equals("FCM")) {
                fcmToken = newToken;
                TokenUploadState fcmTokenUploadState = new TokenUploadState(fcmToken, false);
                mTokenMap.put(mask, fcmTokenUploadState);
            } else {
                if (!isHasSysSupport(context)) {
                    PushLog.log(TAG, ".addThirdpartyToken none sys support!!");
                } else {
                    systemToken = newToken;
                    TokenUploadState sysTokenUploadState = new TokenUploadState(systemToken, false);
                    mTokenMap.put(mask, sysTokenUploadState);
                }
            }
            execReportTask(context);

        } catch (Exception e) {
            Log.e(TAG, "addThridpartToken: " + e);
        }
    }

    /**
     * Runs its setup only while isNeedUploadDeviceInfo is false. The order matters: mDBHelper must
     * be set before saveThirdPartyTokenToMapFromDb reads it, and yyToken before setReportValue
     * copies it into mJsonData.
     */
    public synchronized void doReportTask( final Context context, PushDBHelper dbHelper) {
        if (!isNeedUploadDeviceInfo) {
            isNeedUploadDeviceInfo = true;
            mDBHelper = dbHelper;
            mHdid = DeviceProxy.getHdid(context);
            mIsTest = CommonHelper.getTestFlag(context);
            yyToken = CommonHelper.getYYToken(context, mHdid);
            setReportValue(context);
            saveThirdPartyTokenToMapFromDb(context);

            // With no tokens, nothing is scheduled, but the flag stays true, so later calls skip
            // the setup until addThridpartToken clears it.
            if (mTokenMap.isEmpty()) {//检查DB中是否有token
                PushLog.log(TAG, ".doReportTask db has no token.");
                return;
            }
            //执行上报token
            execReportTask(context);
        } else {
            PushLog.log(TAG, ".doReportThiradpartyTokenTask is already upload thirdparty token");
        }
    }

    /**
     * True after doReportTask has done its setup, until addThridpartToken clears the flag again.
     */
    public synchronized boolean isNeedTryUploadTokenToPushServer() {
        return isNeedUploadDeviceInfo;
    }

    public void tryUploadDeviceInfoToPushServerByHttp(final Context context) {
        PushLog.log(TAG, ".tryUploadDeviceInfoToPushServerByHttp " + mTokenMap.size());
        if (mTokenMap.isEmpty()) {//检查DB中是否有token
            return;
        }
        // Stops at the first entry not yet uploaded, so one call schedules at most one task. A map
        // in which every entry is uploaded schedules nothing.
        for (Map.Entry<Integer, TokenUploadState> entry : mTokenMap.entrySet()) {
            if (!entry.getValue().getIsUploaded()) {
                PushLog.log(TAG, ".tryUploadDeviceInfoToPushServerByHttp key=" + entry.getKey() + "val=" + entry.getValue().getToken());
                execReportTask(context);
                return;
            } else {
                PushLog.log(TAG, ".tryUploadDeviceInfoToPushServerByHttp token has already uploaded, tokenType:" + entry.getKey());
            }
        }
    }

    /**
     * One instance is created per execReportTask call. call() returns one of the REPORT_ codes;
     * REPORT_TIMEOUT is only the value set before doSubmit returns.
     */
    public class PushTokenBindHdidTask implements Callable<Integer> {
        public static final int REPORT_SUCCESS = 0;
        public static final int REPORT_FAILED = 1;
        public static final int REPORT_TIMEOUT = 2;
        private String mPkgName;
        private Context mContext;
        private String responseContent;
        private JSONObject mResponseContent;
        private String uploadFailReason;

        /**
         * Types this task sent, with their state; call() uses it to send a failure event for each
         * one the server did not confirm.
         */
        private ConcurrentHashMap<Integer, TokenUploadState> needReportThirdPartyTokenMap;
        private int mReportState;

        public PushTokenBindHdidTask(Context context) {
            mContext = context;
            mPkgName = mContext.getPackageName();
            needReportThirdPartyTokenMap = new ConcurrentHashMap<>();
        }

        /**
         * Returns true when the server accepted the upload, or when every token in mTokenMap is
         * already uploaded. Returns false when the map is empty, on a non-200 HTTP status, on a
         * resCode other than 200, on an empty body, or on any exception outside the inner parse
         * block.
         */
        private boolean doSubmit() {
            try {
                // Loads the app token again if an earlier step left it empty.
                if (StringUtil.isNullOrEmpty(yyToken)) {
                    yyToken = CommonHelper.getYYToken(mContext, mHdid);
                }

                //获取未上报的token
                JSONArray thirdTokenArray = new JSONArray();
                //这个ConcurrentHashMap是发现第三方的token那里才会存进去的，并且这个token是一个TokenUploadState类
                for (Map.Entry<Integer, TokenUploadState> entry : mTokenMap.entrySet()) {
                    JSONObject object = new JSONObject();
                    TokenUploadState tokenUploadState = entry.getValue();
                    if (tokenUploadState != null) {
                        if (!tokenUploadState.getIsUploaded()) {
                            //如果没被上报的话，则将它放到jsonobject的token数组里面
                            object.put("token", tokenUploadState.getToken());
                            object.put("type", entry.getKey());
                            thirdTokenArray.put(object);
                            // Saved as not uploaded; the response handling below switches it to
                            // uploaded if the server echoes this type.
                            needReportThirdPartyTokenMap.put(entry.getKey(), new TokenUploadState(tokenUploadState.getToken(), false));
                            reportToHiidoStart(entry.getKey());
                        }
                    }
                }
                int count = thirdTokenArray.length();
                // No pending tokens: an empty map counts as failure, while a map whose entries are
                // all uploaded counts as success, which ends the schedule.
                if (count == 0) {//所有token都已上报success
                    if (mTokenMap.size() == 0) {
                        uploadFailReason = "db has no thirdParty token";
                        return false;
                    } else {
                        PushLog.log(TAG, ".doSubmit all token already uploaded");
                        return true;
                    }
                }
                // tokenID is set again on every run because a previous response may have replaced
                // yyToken.
                mJsonData.put("tokenID", yyToken);
                mJsonData.put("thirdToken", thirdTokenArray);
                // The host depends on the package name and the test flag; the hdid is also sent as
                // a request parameter.
                PushHttpReq req = new PushHttpReq(PushHttpReq.HttpProtocol.HTTPS, PushHostCreator.getReportHost(mPkgName, mIsTest), urlPath, mJsonData.toString()).addParams("hdid", mHdid);

                PushLog.log(TAG, "doSubmit >>>" + mUseCronet + ", " + req);
                PushHttpResp rsp;
                // mUseCronet picks PushHttpUtil.post or postUseSystem; this class only ever sets
                // it to true.
                if (mUseCronet) {
                    rsp = PushHttpUtil.post(mIsTest, req);
                } else {
                    rsp = PushHttpUtil.postUseSystem(mIsTest, req);
                }
                PushLog.log(TAG, "doSubmit <<< " + rsp);
                final int statusCode = rsp.statusCode;
                // On a non-200 status the tokens stay not uploaded, so the next scheduled run
                // sends them again.
                if (statusCode != 200) {
                    uploadFailReason = "httpStatusCode:" + statusCode + ", reason:" + rsp.result;
                    return false;
                }
                responseContent = rsp.result;
                try {
                    mResponseContent = new JSONObject(responseContent);
                    // thirdToken is read as a string and parsed again. Each echoed type gets a new
                    // uploaded state in both maps, and a success event is sent even for a type
                    // missing from mTokenMap.
                    if(mResponseContent.has("thirdToken")){
                        JSONArray thirdToken = new JSONArray(mResponseContent.getString("thirdToken"));
                        //此时更新hash表上报状态
                        for(int i = 0; i < thirdToken.length(); i++){
                            JSONObject jsonObj = (JSONObject) thirdToken.get(i);
                            if(jsonObj.has("type")){
                                int type = jsonObj.getInt("type");
                                //根据type从map中取出
                                TokenUploadState tokenUploadState = mTokenMap.get(type);
                                if(tokenUploadState != null){
                                    String token = tokenUploadState.getToken();
                                    mTokenMap.remove(type);
                                    mTokenMap.put(type, new TokenUploadState(token, true));
                                    needReportThirdPartyTokenMap.remove(type);
                                    needReportThirdPartyTokenMap.put(type, new TokenUploadState(token, true));
                                }
                                //表示该token后台已收到
                                reportToHiidoEnd(type);
                            }
                        }
                    }
                    // resCode is checked after the confirmations above are applied. Example:
                    // resCode 500 with thirdToken [{"type":8}] marks type 8 as uploaded but
                    // returns false.
                    if (mResponseContent.has("resCode")) {
                        int code = mResponseContent.getInt("resCode");
                        if (code != 200) { //返回值不为200说明错误
                            uploadFailReason = "push server resCode:" + code;
                            return false;
                        }
                    }
                    // A new, non-empty tokenID replaces yyToken and is saved through
                    // CommonHelper.setYYToken; an empty or unchanged value is ignored.
                    if (mResponseContent.has("tokenID")) {
                        String _yyToken = mResponseContent.getString("tokenID");
                        if (TextUtils.isEmpty(_yyToken) || _yyToken.equals(yyToken)) {
                            PushLog.log(TAG, ".doSubmit has already got yyToken do not need save yyToken");
                        } else {
                            yyToken = _yyToken;
                            CommonHelper.setYYToken(mContext, mHdid, yyToken);
                        }
                    }
                } catch (Exception ex) {
                    uploadFailReason = "doSubmit exception:" + ex.getMessage();
                    return false;
                }

                PushLog.log(TAG, "doSubmit result content:" + responseContent);
                if (responseContent == null || responseContent.isEmpty()) {
                    uploadFailReason = "responseContent is null or empty mStatusCode:" + statusCode;
                    return false;
                }
                return true;
            } catch (Exception e) {
                uploadFailReason = TextUtils2.appendException(e, new StringBuilder().append("dosubmit final exception:"));
                PushLog.log(TAG, TextUtils2.concatException(".doSubmit exception:", e));
                return false;
            }
        }

        /**
         * Sends the event report_<name>_token with TOKEN_START_REPORT, where name comes from
         * sTokenMaskToType; a type with no name sends nothing.
         */
        private void reportToHiidoStart(int token_type) {
            String type = sTokenMaskToType.get(token_type);
            if (StringUtil.isNullOrEmpty(type)) {
                return;
            }
            String eventId = CommonHelpers.concatThreeStrings("report_", type, "_token");
            PushReporter.getInstance().reportThirdTokenEventToHiido(eventId, TOKEN_START_REPORT, mUseCronet);
        }

        /**
         * Same pattern with the _token_success suffix, sent for each type the server echoed back.
         */
        private void reportToHiidoEnd(int token_type) {
            String type = sTokenMaskToType.get(token_type);
            if (StringUtil.isNullOrEmpty(type)) {
                return;
            }
            String eventId = CommonHelpers.concatThreeStrings("report_", type, "_token_success");
            PushReporter.getInstance().reportThirdTokenEventToHiido(eventId, TOKEN_REPORT_SUCCESS, mUseCronet);
        }

        @Override
        public Integer call(){
            uploadFailReason = "uploadInitState";
            mReportState = REPORT_TIMEOUT;
            if(doSubmit()){
                mReportState = REPORT_SUCCESS;
            }else {
                mReportState = REPORT_FAILED;
            }
            if (mReportState == REPORT_SUCCESS) {
                uploadFailReason = responseContent;
            }
            //在这里检查是否都上报了
            for(Map.Entry<Integer, TokenUploadState> entry : needReportThirdPartyTokenMap.entrySet()){
                if(!entry.getValue().getIsUploaded()){
                    int token_type = entry.getKey();
                    String type = sTokenMaskToType.get(token_type);
                    if (StringUtil.isNullOrEmpty(type)) {
                        // Types with no name in sTokenMaskToType are logged and skipped, because
                        // no event id can be built for them.
                        LogUtil.logError(token_type, "report failed! brand not found mask ", TAG);
                        continue;
                    }
                    String eventId = CommonHelpers.concatThreeStrings("report_", type, "_token_failure");
                    PushReporter.getInstance().reportThirdTokenEventToHiido(eventId, uploadFailReason, mUseCronet);
                }
            }
            if (mReportState == REPORT_SUCCESS) {
                PushReporter.getInstance().newReportSucEvtToHiido(PushMgr.getInstace().getAccount(), "PushDeviceinfoResByHttpEventId", mUseCronet ? "1" : "0", yyToken);
            }
            else{
                // The failure event carries the fixed code "401" together with uploadFailReason.
                PushReporter.getInstance().newReportFailEvtToHiido(PushMgr.getInstace().getAccount(), "PushDeviceinfoResByHttpEventId", mUseCronet ? "1" : "0", "401", uploadFailReason, yyToken);
            }
            // execReportTask's successCondition compares this value with REPORT_SUCCESS.
            return mReportState;
        }

    }

    /**
     * These static accessors read and write the singleton's private fields from outside;
     * setTryCount changes the counter that successCondition checks.
     */
    public static boolean isTest(PushTokenBindHdid obj) {
        return obj.mIsTest;
    }

    public static String getHdid(PushTokenBindHdid obj) {
        return obj.mHdid;
    }

    public static boolean isUseCronet(PushTokenBindHdid obj) {
        return obj.mUseCronet;
    }

    public static JSONObject getJsonData(PushTokenBindHdid obj) {
        return obj.mJsonData;
    }

    public static int getTryCount(PushTokenBindHdid obj) {
        return obj.tryCount;
    }

    public static ConcurrentHashMap getTokenMap(PushTokenBindHdid obj) {
        return obj.mTokenMap;
    }

    public static void setTryCount(PushTokenBindHdid obj, int value) {
        obj.tryCount = value;
    }

    public static String getYyToken(PushTokenBindHdid obj) {
        return obj.yyToken;
    }

    public static void setYyToken(PushTokenBindHdid obj, String value) {
        obj.yyToken = value;
    }
}
