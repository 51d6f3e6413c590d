/*
 * Tracks third-party push token registration per channel and reports each outcome to the push
 * reporter. Channels such as "Xiaomi" or "FCM" key three lookup tables: event ids, timeout return
 * codes and metrics URIs. addRegisterTokenState records and reports each result as it arrives.
 * doStateCheck marks channels to watch and starts a timer task. After the delay, that task reports
 * a failure and a timeout code for every watched channel with no recorded result.
 */
package com.yy.pushsvc.report;

import android.util.Log;

import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class PushTokenStateCheck {
    private static final String TAG = "PushTokenStateCheck";
    private static final String DB_HELPER_IS_NULL = "mDBHelper is null";
    private static final String HAS_NO_YY_TOKEN = "db has no yyToken";
    /**
     * Eager singleton, so the three tables are filled once, before getInstance can return.
     */
    private static final PushTokenStateCheck instance = new PushTokenStateCheck();
    private Timer mCheckFinishTimer;

    public ConcurrentHashMap<String, String> typeDic = new ConcurrentHashMap<String, String>();
    public ConcurrentHashMap<String, String> timeoutTypeDic = new ConcurrentHashMap<String, String>();
    public ConcurrentHashMap<String, String> typeMetricsUriDic = new ConcurrentHashMap<String, String>();

    /**
     * Holds the first state seen per channel; later results for the same channel never overwrite
     * it.
     */
    private ConcurrentHashMap<String, Boolean> mRegisterTokenMap = new ConcurrentHashMap<String, Boolean>();
    /**
     * Channels marked for checking; entries are only added, so channels from earlier calls stay
     * marked.
     */
    private ConcurrentHashMap<String, Boolean> mNeedCheckMode = new ConcurrentHashMap<String, Boolean>();
    /**
     * Delay in milliseconds before the timeout check runs, here 15 seconds.
     */
    private long checktimeLong = 15000;

    private PushTokenStateCheck() {
        typeDic.put("Xiaomi", "XiaomiTokenResEventId");
        typeDic.put("HUAWEI", "HuaweiTokenResEventId");
        typeDic.put("Umeng", "UmengTokenResEventId");
        typeDic.put("OPPO", "OppoTokenResEventId");
        typeDic.put("Meizu", "MeizuTokenResEventId");
        typeDic.put("vivo", "VivoTokenResEventId");
        typeDic.put("HONOR", "HonorTokenResEventId");
        typeDic.put("FCM", "HonorTokenResEventId");

        timeoutTypeDic.put("Xiaomi", "320");
        timeoutTypeDic.put("HUAWEI", "420");
        timeoutTypeDic.put("Umeng", "220");
        timeoutTypeDic.put("OPPO", "820");
        timeoutTypeDic.put("Meizu", "920");
        timeoutTypeDic.put("vivo", "720");
        timeoutTypeDic.put("HONOR", "120");
        timeoutTypeDic.put("FCM", "1120");

        typeMetricsUriDic.put("Umeng", "Upushtokenstate");
        typeMetricsUriDic.put("HUAWEI", "Hwtokenstate");
        typeMetricsUriDic.put("Xiaomi", "Mitokenstate");
        typeMetricsUriDic.put("OPPO", "Oppotokenstate");
        typeMetricsUriDic.put("Meizu", "Meizutokenstate");
        typeMetricsUriDic.put("vivo", "Vivotokenstate");
        typeMetricsUriDic.put("HONOR", "Hntokenstate");
        typeMetricsUriDic.put("FCM", "Fcmtokenstate");

    }

    public static PushTokenStateCheck getInstance() {
        return instance;
    }

    /**
     * state must be non-null, since the if unboxes it. A channel missing from the tables passes
     * null ids on to the reporter.
     */
    public synchronized void addRegisterTokenState(String type, Boolean state, String errormsg, String description, String returnCode) {
        PushLog.log(TAG, ".addRegisterTokenState, type = " + type);
        // Only the first call per channel is stored, but every call is still reported below.
        if (!mRegisterTokenMap.containsKey(type)) {
            mRegisterTokenMap.put(type, state);
        }

        if (state) {
            PushReporter.getInstance().newReportSucEvtToHiido(PushMgr.getInstace().getAccount(), typeDic.get(type),
                    returnCode + "-" + description, getYYTokenFromDbInMainProc());
        } else {
            PushReporter.getInstance().newReportFailEvtToHiido(PushMgr.getInstace().getAccount(), typeDic.get(type),
                    errormsg, description, getYYTokenFromDbInMainProc());
        }
        //上报第三方token获取事件+1
        PushReporter.getInstance().reportReturnCodeToMetrics(typeMetricsUriDic.get(type), returnCode);

    }

    /**
     * Each call makes a fresh named Timer and schedules one task on it; the earlier timer field is
     * replaced.
     */
    public synchronized void doStateCheck(Set<String> set) {
        for (String typeString : set) {
            mNeedCheckMode.put(typeString, true);
        }
        mCheckFinishTimer = new Timer("Push_Chk_Token_Finish_Timer");
        Log.d(TAG, "doStateCheck: " + mNeedCheckMode + "," + mRegisterTokenMap);
        // The task copies both maps when it is built, so it judges only the results recorded
        // before this call.
        mCheckFinishTimer.schedule(new CheckTimerTask(mNeedCheckMode, mRegisterTokenMap), checktimeLong);
    }

    private String getYYTokenFromDbInMainProc() {
        return "";
    }

    /**
     * One-shot timer task that works on its own snapshot copies of the check and register maps.
     */
    public class CheckTimerTask extends TimerTask {
        private ConcurrentHashMap<String, Boolean> mNeedCheck4Task = new ConcurrentHashMap<String, Boolean>();
        private ConcurrentHashMap<String, Boolean> mRegister4Task = new ConcurrentHashMap<String, Boolean>();

        public CheckTimerTask(ConcurrentHashMap needCheckMap, ConcurrentHashMap registerMap) {
            Log.d(TAG, "CheckTimerTask: " + mNeedCheck4Task + "," + mRegister4Task);
            mNeedCheck4Task.putAll(needCheckMap);
            mRegister4Task.putAll(registerMap);
        }

        @Override
        public void run() {

            checkTimeout();
        }

        /**
         * Each watched channel without a result produces a failure event with code "0" and a
         * metrics report of its timeout code. For example, a missing "Xiaomi" sends "320" to
         * "Mitokenstate".
         */
        private void checkTimeout() {
            PushLog.log(TAG, "checkTimeout mRegisterTokenMap.size = " + mRegister4Task.size() +
                    ", mNeedCheckMode.size = " + mNeedCheck4Task.size());
            for (Map.Entry<String, Boolean> chk : mNeedCheck4Task.entrySet()) {
                if (!mRegister4Task.containsKey(chk.getKey())) {

                    // Picks the failure description by connectivity; in the else branch the
                    // network was available, so it reads "network is true".
                    if (!NetUtil.isNetworkAvailable(PushMgr.getInstace().mContext)) {

                        PushReporter.getInstance().newReportFailEvtToHiido(PushMgr.getInstace().getAccount(),
                                typeDic.get(chk.getKey()), "0", "net disable", getYYTokenFromDbInMainProc());
                    } else {

                        PushReporter.getInstance().newReportFailEvtToHiido(PushMgr.getInstace().getAccount(),
                                typeDic.get(chk.getKey()), "0", "network is " + NetUtil.isNetworkAvailable(PushMgr.getInstace().mContext),
                                getYYTokenFromDbInMainProc());
                    }
                    //上报第三方token这超时事件+1
                    PushReporter.getInstance().reportReturnCodeToMetrics(typeMetricsUriDic.get(chk.getKey()), timeoutTypeDic.get(chk.getKey()));

                }

            }
        }
    }
}
