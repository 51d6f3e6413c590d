/*
 * Registers the app for push tokens from third-party services, the phone maker's service and the
 * in-house channel, and keeps retrying until tokens arrive. On first init, an observer on
 * PushTokenDispatcher sorts each delivered token by type into one of three volatile fields. In the
 * main process a timer task then retries registration while tokens are still missing. Other
 * processes only schedule one delayed Umeng registration. The init flag, retry counter and
 * mSupportSysToken are static, so every instance in the process shares them, and initPush must run
 * first because the other entry points read mContext or mIsInited.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.HeytapPushManager;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.thirdparty.SubscribeChannelTrigger;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

final class PushTokenRegister implements IPushTokenRegister{
    private static final String TAG = "PushTokenRegister-lite";

    /**
     * Set once by initPush, so any later initPush call in this process returns early and never
     * starts a second timer.
     */
    private static boolean mIsInited = false;
    /**
     * Counts timer ticks across the process; each tick consumes one attempt, whether or not the
     * network is up.
     */
    private static AtomicInteger mInitCount = new AtomicInteger(0);

    /**
     * Written by initSystemPush: true only when a vendor service matched, so until then a missing
     * system token does not keep the timer alive.
     */
    private static boolean mSupportSysToken;
    private int mAppKey;

    private Context mContext;
    private byte[] mTicket = null;
    private byte[] mAccountTicket = null;
    /**
     * Names of the channels registered in the latest pass, filled on the timer thread and handed
     * to PushTokenStateCheck.
     */
    private Set<String> mCheckSet = new CopyOnWriteArraySet<>();

    private TimerTask mReInitTokenTask;
    private Timer mReInitTokenTimer;

    /**
     * Written by the dispatcher callback and read on the timer thread, hence volatile.
     */
    private volatile String mOtherToken = null;
    private volatile String mSystemToken = null;
    private volatile String mYYToken = null;

    @Override
    public void initPush(Context context) {
        if (mIsInited) {
            PushLog.log(TAG, "initPush already init");
            return;
        }
        mContext = context;
        mIsInited = true;
        mAppKey = AppPackageUtil.getAppKey(context);

        // Registered only once, because of the guard above; it is the only writer of the three
        // token fields.
        PushTokenDispatcher.getInstance().addTokenObserver(new YYPushToken.IPushTokenDelegate() {

            @Override
            public void onRegister(String type, String token) {

                if (ThirdPartyPushType.isSysTokenType(type)) {
                    mSystemToken = token;
                } else if (ThirdPartyPushType.isThirdpartyTokenType(type)) {
                    mOtherToken = token;
                } else if ("yypush".equals(type)) {
                    mYYToken = token;
                } else {
                    PushLog.log(TAG, " unknown token type = " + type);
                }
            }
        });

        // Only the main process runs the retry timer, whose first tick fires immediately. Other
        // processes only get the delayed Umeng registration.
        if (AppPackageUtil.isMainProcess(context)) {
            startCheckTokenTimer(true);
        } else {
            initOtherPush(context, false);
        }
    }


    @Override
    public void onResume(Context context) {

    }

    public void preInitPush(Context context, Bundle bundle) {
    }

    @Override
    public void preInitPush(Context context) {
        // Delegates with a null bundle to the overload, whose body is empty.
        preInitPush(context, null);
    }

    /**
     * 网络环境改变的时候调用，主要是用来注册YY自己的token
     *
     * @param context
     * @see NetUtil
     */
    @Override
    public void networkChange(Context context) {
        // Does nothing before initPush; initYYPush itself also returns at once outside the main
        // process.
        if (mIsInited && NetUtil.isNetworkAvailable(context)) {
            initYYPush(AppPackageUtil.isMainProcess(context));
        }
    }

    @Override
    public boolean bindByRemoteService(TicketInfo info) {
        // Remote binding is not supported here, so both bind calls always report false.
        return false;
    }

    @Override
    public boolean unBindByRemoteService(String packname) {
        return false;
    }


    @Override
    public void requestNotificationPermission() {
        // Reads mContext, which is set only by initPush.
        if (AppPackageUtil.isSupportOpush(mContext)) {
            PushLog.log("PushMgr.requestNotificationPermission oppo");
            HeytapPushManager.requestNotificationPermission();
        }

    }

    /***
     * 对外提供APP三方推送的API
     */
    private void initOtherPush(final Context context, boolean isMainProcess) {
        PushLog.log(TAG, "initOtherPush, isMainProcess=" + isMainProcess);
        // The main process registers Umeng and Getui immediately and records both names for the
        // state check.
        if (isMainProcess) {
            RegisterUpush.getInstance().register(context, isMainProcess);
            mCheckSet.add("Umeng");

            RegisterGetui.getInstance().register(context);
            mCheckSet.add("GT");
        } else {
            // A secondary process registers only Umeng, five seconds later on the main thread, and
            // records nothing in mCheckSet.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RegisterUpush.getInstance().register(context, false);
                }
            }, 5000);
        }

    }

    /***
     * 对外提供APP厂商推送的API
     */
    private void initSystemPush(Context context, boolean isMainProcess) {
        PushLog.log(TAG, "initSystemPush, isMainProcess=" + isMainProcess);
        // Cleared first, so after a retry pass that ran both initOtherPush and initSystemPush, the
        // set holds only the vendor name, not Umeng or GT.
        mCheckSet.clear();
        // The checks are ordered and the first match wins. A device that passes both the Xiaomi
        // and HMS checks registers only Xiaomi.
        if (AppPackageUtil.isSupportMipush(context)) {//支持小米系统
            RegisterXiaomi.getInstance().register(context);
            PushReporter.getInstance().reportReturnCodeToMetrics("Mitokenstate", "MiTokenReqCnt");
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterXiaomiPush", null);
            mCheckSet.add("Xiaomi");
        } else if (AppPackageUtil.isSupportHms(context)) {//支持华为系统
            RegisterHms.getInstance().register(context);
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterHuaweiPush", null);
            PushReporter.getInstance().reportReturnCodeToMetrics("Hntokenstate", "HwTokenReqCnt");
            mCheckSet.add("HUAWEI");
        } else if (AppPackageUtil.isSupportHonor(context)) {
            //初始化荣耀SDK
            RegisterHonor.getInstance().register(context);
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterHonorPush", null);
            PushReporter.getInstance().reportReturnCodeToMetrics("Hwtokenstate", "HnTokenReqCnt");
            mCheckSet.add("HONOR");
        } else if (AppPackageUtil.isSupportOpush(context)) {//支持OPPO
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterOppoPush", AppPackageUtil.getSystemPropertyValue("ro.build.version.opporom"), null);
            PushReporter.getInstance().reportReturnCodeToMetrics("Oppotokenstate", "OppoTokenReqCnt");
            RegisterOppo.getInstance().register(context, true);
            mCheckSet.add("OPPO");
        } else if (AppPackageUtil.isSupportMeizuPush(context)) {//支持魅族
            PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterMeizuPush", null);
            PushReporter.getInstance().reportReturnCodeToMetrics("Meizutokenstate", "MeizuTokenReqCnt");
            RegisterMeizu.getInstance().register(context);
            mCheckSet.add("Meizu");
        } else if (AppPackageUtil.isSupportVivoPush(context)) {//支持Vivo
            try {
                PushReporter.getInstance().newReportSucEvtToHiido(0, "RegisterVivoPush", null);
                PushReporter.getInstance().reportReturnCodeToMetrics("Vivotokenstate", "VivoTokenReqCnt");
                RegisterVivo.getInstance().register(context);
                mCheckSet.add("vivo");
            } catch (Throwable t) {
                PushLog.log(TAG, ".registerThirdPartyPush register vivo push Throwable:" + t);
            }
        }

        // Empty set means no vendor matched, so the timer stops waiting for a system token.
        mSupportSysToken = !mCheckSet.isEmpty();
        // Only Xiaomi and vivo trigger SubscribeChannelTrigger; other vendors do not.
        if (mCheckSet.contains("Xiaomi")) {
            SubscribeChannelTrigger.onVendorDetermined(context, "Xiaomi");
        } else if (mCheckSet.contains("vivo")) {
            SubscribeChannelTrigger.onVendorDetermined(context, "vivo");
        }
    }

    /**
     * 内部也需要去获取登录和非登录态Ticket，需要在另外一个线程去进行这种操作
     */
    public void initYYPush(boolean isMainProcess) {
        // Ticket fetching happens only in the main process.
        if (!isMainProcess) {
            PushLog.log(TAG, "initYYPush not in main process");
            return;
        }
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                PushLog.log(TAG, "initYYPush asyn run");
                // Runs on the pool thread. getBytes uses the platform default charset, and both
                // arrays are replaced on every call.
                mTicket = AppPackageUtil.getRegisterTicket(mContext).getBytes();
                mAccountTicket = AppPackageUtil.getAccountTicket(mContext).getBytes();

                PushLog.log(("PushMgr.init start and bindservice") );
            }
        });
    }

    /**
     * Inner class, so run() reads and writes the outer instance's tokens, mCheckSet and timer
     * fields.
     */
    public class ReInitTask extends TimerTask {
        private Context mContext;
        private boolean isMainPro;

        public ReInitTask(Context context, boolean isMainPro) {
            mContext = context;
            this.isMainPro = isMainPro;
        }

        @Override
        public void run() {
            Thread.currentThread().setName("YY_Push_ChkuPush");
            boolean isSysTokenNul = false;
            // A missing system token counts only once initSystemPush has found a vendor. On the
            // first tick mSupportSysToken is still false, so only the third-party token decides.
            if (mSupportSysToken && StringUtil.isNullOrEmpty(mSystemToken)) {
                isSysTokenNul = true;
            }

            boolean isOtherTokenNul = StringUtil.isNullOrEmpty(mOtherToken);

            // getAndIncrement runs before the token test, so the count grows even when all tokens
            // are present. Example with a 15 s period and tokens never arriving: ticks at 0, 15,
            // 30, 45 and 60 s see counts 0 to 4 and retry, and the tick at 75 s sees 5 and stops
            // the timer.
            if (mInitCount.getAndIncrement() < 5 && (isSysTokenNul || isOtherTokenNul)) {
                if (NetUtil.isNetworkAvailable(mContext)) {//只有在网络可用的时候才做注册
                    // Re-registers each channel only while its token is exactly null. An empty
                    // token keeps the loop alive but triggers no new registration.
                    if (mOtherToken == null) {
                        PushLog.log(TAG, "thirdparty token is nul, register again!");
                        initOtherPush(mContext, isMainPro);
                    }
                    if (mSystemToken == null) {
                        PushLog.log(TAG, "system token is nul, register again!");
                        initSystemPush(mContext, isMainPro);
                    }
                    initYYPush(isMainPro);
                    // When neither re-registration ran in this pass, the set still holds the
                    // previous pass's names.
                    if (!mCheckSet.isEmpty()) {
                        PushTokenStateCheck.getInstance().doStateCheck(mCheckSet);
                    }
                }
            } else {
                // Reached on the sixth tick or once every needed token is present. Cancelling from
                // inside the task lets this run finish, then no further ticks fire.
                stopCheckTokenTimer();
            }
        }
    }

    private void startCheckTokenTimer(boolean isMainPro) {
        // Task and timer are created lazily and kept in fields so stopCheckTokenTimer can cancel
        // them. A TimerTask can be scheduled only once, which the init guard ensures.
        if (mReInitTokenTask == null) {
            mReInitTokenTask = new ReInitTask(mContext, isMainPro);
        }

        if (mReInitTokenTimer == null) {
            mReInitTokenTimer = new Timer("YY_Push_ChkuPush_Timer");
        }

        // Fixed-delay schedule: first run now, then every 15 seconds.
        mReInitTokenTimer.schedule(mReInitTokenTask, 0, 15 * 1000);
    }

    private void stopCheckTokenTimer() {
        PushLog.log(TAG, "stopCheckTokenTimer");
        if (mReInitTokenTask != null) {
            // Fields are nulled after cancel so a later startCheckTokenTimer would build a fresh
            // task and timer.
            mReInitTokenTask.cancel();
            mReInitTokenTask = null;
        }

        if (mReInitTokenTimer != null) {
            mReInitTokenTimer.cancel();
            mReInitTokenTimer = null;
        }
    }
}
