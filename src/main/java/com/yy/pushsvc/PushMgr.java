/*
 * Serves as the process-wide entry point of the push service, driving start-up, account binding,
 * message-state and report calls. A single eager instance is created at class load. init or
 * initInner runs once per process, guarded by mInit. That first run stores the application context
 * and DB helper in static fields, registers a token callback, creates notification channels and
 * then hands the heavier work to PushThreadPool. Most later calls read the static mContext and
 * return false or do nothing while it is still null, so init, preInit or setContext must run
 * before them.
 */
package com.yy.pushsvc;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.base.AppInfo;
import com.yy.pushsvc.base.OptionConfig;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.facknotification.FackManager;
import com.yy.pushsvc.facknotification.FakeNotificationConfig;
import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenBindHdid;
import com.yy.pushsvc.report.PushTokenBindUid;
import com.yy.pushsvc.report.PushTokenUnBindUid;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.StringUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

public final class PushMgr {

    private static final String TAG = "PushMgr";
    /**
     * Created eagerly during class initialisation, so the constructor's pooled task runs as soon
     * as PushMgr is first touched.
     */
    private static PushMgr mIntance = new PushMgr();
    private static IPushTokenRegister mPushTokenRegister = new PushTokenRegister();
    private static PushDBHelper mDBHelper = null;
    private static AppStateCallback mAppStateCallback = null;
    private static boolean mInit = false;

    public static Context mContext = null;

    /**
     * Starts true and is cleared only when the trigger class or its method cannot be found, so the
     * reflective lookup is never retried after that.
     */
    private static volatile boolean sSubscribeTriggerAvailable = true;

    private static final String SUBSCRIBE_TRIGGER_CLASS = "com.yy.pushsvc.thirdparty.SubscribeChannelTrigger";
    /**
     * Caches the reflected tryTrigger method after the first lookup; volatile so other threads see
     * the cached value.
     */
    private static volatile Method sSubscribeTriggerMethod = null;

    private PushMgr() {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread so that PushLog's own setup does not block whichever
                // thread first loads PushMgr.
                PushLog.inst();
            }
        });
    }

    /**
     * Builds a multi-line diagnostic block (SDK version, OS level, process, ids, ROM, model,
     * option config) that is only written to the push log by initAllPush.
     */
    private String getMainInfo(final Context ctx) {
        StringBuffer sb = new StringBuffer();
        sb.append(">>>>>PushSdkVer:" + CommonHelper.getSdkVersion()).append("\n");
        sb.append("android ver:" + android.os.Build.VERSION.SDK_INT).append("\n");
        sb.append("sdk type:lite").append("\n");
        sb.append("isMainPro:" + AppPackageUtil.isMainProcess(ctx)).append("\n");
        sb.append("hdid:" + DeviceProxy.getHdid(ctx)).append("\n");
        sb.append("pushAppid:" + AppPackageUtil.getAppKey(ctx)).append("\n");
        sb.append("romInfo:" + RomUtils.getRomInfo()).append("\n");
        sb.append("model:" + android.os.Build.MODEL).append("\n");
        sb.append("customSet:" + AppInfo.instance().getOptConfig());

        return sb.toString();
    }

    /**
     * Only TemplateManager is initialised on the calling thread. Everything else runs on a pool
     * thread, and any Throwable there is logged and swallowed.
     */
    private void initAllPush(final Context ctx) {
        PushLog.log("PushMgr.initAllPush, android version = " + android.os.Build.VERSION.SDK_INT);
        TemplateManager.getInstance().init(ctx.getApplicationContext());
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppPackageUtil.init(ctx);
                    PushLog.log(TAG, "init, begin register push.\n" + getMainInfo(ctx));
                    PushReporter.getInstance().init(ctx.getApplicationContext());
                    reportInnerPermission(ctx);
                    PushReporter.getInstance().reportABTestEventToHiido("yypushSupportTemplate", "1");

                    // Processes other than the main process stop here, after the shared reporting
                    // setup, so receivers and push registration happen only once per app.
                    if (!AppPackageUtil.isMainProcess(ctx)) {
                        return;
                    }

                    // Registers receivers before initPush, so token events broadcast during
                    // registration already have a listener.
                    PushTokenBindHdid.getInstance().doReportTask(ctx, PushMgr.getDBHelper());

                    registerBroadcastReceiver(ctx);
                    PushMgr.getPushTokenRegister().initPush(ctx);

                } catch (Throwable e) {
                    PushLog.log(TAG, "initAllPush Throwable:" + Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * The first channel's id is the numeric app key as a string, for example key 1001 gives id
     * "1001". The second channel takes its id from a string resource and its name from a fixed
     * literal. Both are created in one call.
     */
    private void createNotificationChannel(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String msgChannelName = ctx.getString(R.string.channel_name);
        String msgChannelDescription = ctx.getString(R.string.channel_description);
        int appKey = AppPackageUtil.getAppKey(ctx);
        final NotificationChannel channel = new NotificationChannel(
                String.valueOf(appKey), msgChannelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(msgChannelDescription);

        String channelHighSysName = ctx.getString(R.string.channel_highsys_name);
        String channelHighSysDes = ctx.getString(R.string.channel_highsys_description);
        final NotificationChannel channelHighSys = new NotificationChannel(
                channelHighSysName, "服务提醒", NotificationManager.IMPORTANCE_DEFAULT);
        channelHighSys.setDescription(channelHighSysDes);
        NotificationManager notificationManager = ctx.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannels(
                Arrays.asList(channel, channelHighSys));
    }

    private void registerBroadcastReceiver(final Context ctx) {
        PushLog.log(TAG, ".registerBroadcastReceiver");
        try {
            NetworkChangeReceiver receiver = new NetworkChangeReceiver();
            IntentFilter inf = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            // CONNECTIVITY_ACTION is a system broadcast; the receiver forwards changes toward
            // onNetworkChage.
            ctx.registerReceiver(receiver, inf);

            IntentFilter intfPushEvent = new IntentFilter(CommonHelper.getPushMgrTokenReceiverAction());

            // From API 33 the push-event receiver is registered with RECEIVER_NOT_EXPORTED, so
            // only broadcasts from this app reach it. Older levels use the two-argument overload.
            if (android.os.Build.VERSION.SDK_INT >= 33) { // android 13
                ctx.registerReceiver(new PushEventReceiver(), intfPushEvent, Context.RECEIVER_NOT_EXPORTED);
            } else {
                ctx.registerReceiver(new PushEventReceiver(), intfPushEvent);
            }
        } catch (Throwable e) {
            PushLog.log(TAG + ".registerBroadcastReceiver: " + Log.getStackTraceString(e));
        }
    }

    /**
     * Returns the field as it is, possibly null before initInner or preInit has set it. getDB is
     * the lazily filling variant.
     */
    public static PushDBHelper getDBHelper() {
        return mDBHelper;
    }

    public static IPushTokenRegister getPushTokenRegister() {
        return mPushTokenRegister;
    }

    public static PushMgr getInstace() {
        return mIntance;
    }

    public static Activity getTopActivity() {
        return ActLifecycleObserver.getTopActivity();
    }

    public static long getTopActivityResumedDuration() {
        return ActLifecycleObserver.getTopResumedDuration();
    }

    public static boolean isSubscribeActivity(Activity activity) {

        return ActLifecycleObserver.isSubscribeActivity(activity);
    }

    /**
     * A null callback is ignored, so an earlier listener cannot be cleared through this method.
     */
    public void setActvityStateListener(AppStateCallback callback) {
        if (null != callback) {
            PushLog.log("PushMgr.setActvityStateListener");
            PushMgr.mAppStateCallback = callback;
        }
    }

    /**
     * Creates the helper lazily from mContext when initInner has not run yet. It still returns
     * null while no context has been stored.
     */
    public PushDBHelper getDB() {

        if (mDBHelper == null) {
            if (mContext != null) {
                mDBHelper = PushDBHelper.getInstance(mContext);
            }
        }

        return mDBHelper;
    }

    /**
     * Stores cb on every call, even when initInner returns early. The forwarding callback reads
     * mCallback only when an event arrives, so the newest callback receives results.
     */
    public void init(final Context ctx, final YYPushToken.IYYPushTokenCallback cb, String hdid) {
        mContext = ctx;
        mCallback = cb;
        this.initInner(ctx, (short) 0);
    }

    public void initInner(final Context ctx, short from) {
        try {
            PushLog.log(TAG + ".init mInit=" + mInit + ", from=" + from);

            // The flag is set before any work and never reset, so a later call returns immediately
            // even if this attempt threw part-way.
            if (!mInit) {
                mInit = true;
            } else {
                PushLog.log(TAG + ".init mInit=" + mInit);
                return;
            }

            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    // Option values are read when the pooled task runs, so a config stored through
                    // setOptionConfig before init is the one applied.
                    boolean optFrom = AppInfo.instance().getOptConfig().optClickFromSvc;
                    int optClickFromSvc = optFrom ? 1 : 0;
                    CommonHelper.clearDebugData(ctx);
                    CommonHelper.setPushOptionCfg(ctx, AppInfo.instance().getOptConfig().optTestModle, AppInfo.instance().getOptConfig().optDelayPush,
                            optClickFromSvc);
                }
            });

            // Replaces the raw context that init stored with the application context, which the
            // static field can hold for the whole process life.
            mContext = ctx.getApplicationContext();
            mDBHelper = PushDBHelper.getInstance(ctx);

            // Registered once; each result is relayed to whichever mCallback is current at that
            // moment.
            YYPushToken.getInstance().register(new YYPushToken.IYYPushTokenCallback() {
                @Override
                public void onFailed(YYPushKitErrorCodes yyPushKitErrorCodes) {
                    if (mCallback != null) {
                        mCallback.onFailed(yyPushKitErrorCodes);
                    }
                }

                @Override
                public void onSuccess(String token) {
                    if (mCallback != null) {
                        mCallback.onSuccess(token);
                    }
                }
            });
            // Runs before initAllPush and ActLifecycleObserver.register, so an exception here
            // skips both. The catch below only logs it.
            createNotificationChannel(ctx);
            initAllPush(ctx);
            ActLifecycleObserver.register(ctx);
        } catch (Throwable e) {
            PushLog.log(TAG + ".init ," + Log.getStackTraceString(e));
        } finally {
            Log.d(TAG, "PushMgr.init finish!!");
        }
    }

    public void onNetworkChage(Context context) {
        mPushTokenRegister.networkChange(context);
    }

    @Deprecated
    public void setHuaweiApiManagerThreadQuit(Context ctx) {
    }

    @Deprecated
    public boolean appBind(String acc, int ticketType, String ticket) {
        return appBind(acc, ticketType, ticket, null);
    }

    @Deprecated
    public boolean appBind(final String acc, final int ticketType, final String ticket, final String appVer) {
        if (mContext == null) {
            PushLog.log(TAG, "appBind, acc=" + acc + ", ctx is nil");
            return false;
        }

        PushLog.log(TAG, "appBind, acc=" + acc);

        final TicketInfo info = new TicketInfo(acc, ticketType, ticket);
        // Set before the bind attempt, so PushEventReceiver may bind automatically from now on.
        // appUnbind clears it again.
        PushEventReceiver.canAutoBind = true;

        // When the remote service accepts the ticket, no local request is sent.
        if (mPushTokenRegister.bindByRemoteService(info)) {
            return true;
        }

        PushTokenBindUid.Callback bindRspCb = new PushTokenBindUid.Callback() {
            @Override
            public void onFinish(int i, String s, int resCode) {
                PushLog.log(TAG, "- appBind#onFinish: " + resCode);
            }
        };
        // Submitted asynchronously. The method returns true at once, so true means the request was
        // started, not that binding succeeded.
        PushTokenBindUid.getinstance().asyncSubmitFrom(mContext, info, bindRspCb);

        return true;
    }

    /**
     * The stored callback is replaced even with null, which clears the previous account before
     * false is returned.
     */
    public boolean appBind(IUdbCallback udbCallback) {

        YYPushCallBackManager.getInstance().setUdbCallback(udbCallback);

        if (udbCallback == null) {
            return false;
        }

        return appBind(udbCallback.getAccount(), udbCallback.getTicketType(), udbCallback.getTicket());
    }

    public boolean appUnbind(final String account) {
        PushLog.log(TAG, ".appUnbind, acc=" + account + ", ctx=" + mContext);
        // Cleared before the context check, so auto-binding stops even when this call returns
        // false.
        PushEventReceiver.canAutoBind = false;
        if (mContext == null) {
            return false;
        }

        if (mPushTokenRegister.unBindByRemoteService(account)) {
            return true;
        }
        try {

            final int appid = AppPackageUtil.getAppKey(mContext);
            final String ticket = AppPackageUtil.getAccountTicket(mContext);
            final String hdid = DeviceProxy.getHdid(mContext);
            final String tokenID = CommonHelper.getYYToken(mContext, hdid);
            // The unbind request always sends term "1" and multiBind false, along with the current
            // token and hdid for this device.
            final HashMap<String, Object> info = new HashMap<String, Object>() {{
                put("appID", appid);
                put("account", account);
                put("ticket", ticket);
                put("term", "1");
                put("multiBind", Boolean.FALSE);
                put("tokenID", tokenID);
                put("hdid", hdid);
            }};

            PushTokenUnBindUid.Callback unBindCb = new PushTokenUnBindUid.Callback() {
                @Override
                public void onFinish(int i, String s, int resCode) {
                    PushLog.log(TAG, "- appUnbind#onFinish: " + resCode);
                    // Only status 200 in the third argument clears the stored account callback;
                    // other results leave getTiecketInfo still returning the old account.
                    if (resCode == 200) {
                        YYPushCallBackManager.getInstance().setUdbCallback(null);
                    }
                }
            };
            PushTokenUnBindUid.getInstance().asyncSubmit(mContext, info, unBindCb);

        } catch (Throwable e) {
            // A failure while collecting the request values returns false; once the request is
            // submitted, the result is true regardless of its outcome.
            return false;
        }
        return true;
    }

    public void onMsgReceived(long msgId) {
        PushLog.log(TAG, ".onMsgReceived msgID=" + msgId);
        // getDB both fills mDBHelper and tests it, so the mDBHelper use below sees the same
        // helper.
        if (getDB() != null) {
            try {
                PushLog.log(TAG, ".onMsgReceived, msgid=" + msgId);
                // Stores state value 2 for this message id.
                mDBHelper.addMsgState(msgId, 2L);
            } catch (Throwable e) {
                PushLog.log(TAG, ".onMsgReceived: " + StringUtil.exception2String(e));
            }
        } else {
            PushLog.log(TAG, ".onMsgReceived mDBHelper == null");
        }
    }

    @Deprecated
    public int uploadNotificationShowReport(int channelType, long msgTime, long msgId, boolean isShow) {
        return 1;
    }

    public int uploadNotificationShowReport(Context context, int channelType, long msgTime, long msgId, boolean isShow) {
        PushLog.log(TAG, "- uploadNotificationShowReport: channelType=" + channelType);
        // The numeric channel mask is turned into a channel name before it is passed to
        // PushReporter.
        String channel = ThirdPartyPushType.maskToChannel(channelType);
        return PushReporter.getInstance().uploadNotificationShowReport(context, channel, msgTime, msgId, isShow);
    }

    public int uploadClickEvtToHiido(Context context, int channelType, long msgTime, long msgId, boolean isShow) {
        // A click also sends the show report first. Only the click report's result is returned.
        uploadNotificationShowReport(context, channelType, msgTime, msgId, isShow);
        PushLog.log(TAG, "- uploadClickEvtToHiido: channelType=" + channelType);
        String channel = ThirdPartyPushType.maskToChannel(channelType);
        return PushReporter.getInstance().uploadClickEvtToHiido(context, channel, msgTime, msgId, isShow);
    }

    /**
     * Makes the DB helper and context available before the full init. It does not set mInit, so
     * init still runs later.
     */
    public void preInit(Context ctx) {
        PushDBHelper.getInstance(ctx);
        mContext = ctx;
        mPushTokenRegister.preInitPush(ctx);
    }

    /**
     * Derives a numeric account from the stored ticket uid: uid "12345" gives 12345, while a
     * non-numeric uid or no stored callback gives 0.
     */
    public synchronized long getAccount() {
        long account = 0;
        TicketInfo ticketInfo = getTiecketInfo();
        if (ticketInfo != null && ticketInfo.uid != null) {
            try {
                account = Long.parseLong(ticketInfo.uid);
            } catch (NumberFormatException e) {
                PushLog.log(TAG, ".getAccount parse error: " + ticketInfo.uid);
            }
        }
        return account;
    }

    /**
     * Builds a new TicketInfo from the current account callback on every call; returns null when
     * none is stored.
     */
    public TicketInfo getTiecketInfo() {
        IUdbCallback udbCallback = YYPushCallBackManager.getInstance().getUdbCallback();
        if (null != udbCallback) {
            return new TicketInfo(udbCallback.getAccount(), udbCallback.getTicketType(), udbCallback.getTicket());
        } else {
            return null;
        }
    }

    public boolean isAppOnBackground() {

        boolean onBackgroundFlag = false;
        if (null != mAppStateCallback) {
            onBackgroundFlag = mAppStateCallback.isOnBackgroup();
        }

        return onBackgroundFlag;
    }

    public void setPushRegUniTicket(String uniTicket) {
        AppPackageUtil.setPsetPushRegUniTicket(uniTicket);
    }

    public void setPushAuthUniTicket(String uniticket) {
        AppPackageUtil.setPushAuthUniTicket(uniticket);
    }

    @Deprecated
    public void setPushLogDir(String logPath, boolean isSdk21) {
    }

    public boolean isInit() {
        return mInit;
    }

    /**
     * Only the first context is kept; later calls are ignored once any context is stored.
     */
    public void setContext(Context ctx) {
        if (mContext == null) {
            mContext = ctx;
        }
    }

    public void onResume() {
        // Does nothing until initInner has run, so mContext is set by then.
        if (mInit && mPushTokenRegister != null) {
            mPushTokenRegister.onResume(mContext);
        }
    }

    @Deprecated
    public void requestNotificationPermission() {
        mPushTokenRegister.requestNotificationPermission();
    }

    public void onReportPermission() {
        // Permission reports need a context, so they are skipped before init.
        if (!mInit || mContext == null) {
            PushLog.log("init=" + mInit + " or ctx nil");
            return;
        }
        reportPermission(mContext, "extern");
    }

    /**
     * Tagged "inner" for start-up reports, as opposed to "extern" for onReportPermission.
     */
    private void reportInnerPermission(final Context context) {
        reportPermission(context, "inner");
    }

    /**
     * Runs on a pool thread. It reads whether notifications are enabled and sends that as a plain
     * event and as a property report with maker, brand, source and account. Errors are only
     * logged.
     */
    private void reportPermission(final Context context, final String source) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isPermissionOpen = NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();

                    PushReporter.getInstance().reportEvent("push_init_event", String.valueOf(isPermissionOpen));

                    String permissionStat = "NotificationPermission";
                    Property prop = new Property();
                    prop.putString("NotificationPermission", String.valueOf(isPermissionOpen));
                    prop.putString("MANUFACTURER", "" + Build.MANUFACTURER);
                    prop.putString("source", source);

                    PushReporter.getInstance().reportPermissionEventToHiido(getAccount(), permissionStat, Build.BRAND, prop);

                } catch (Throwable e) {
                    Log.e(TAG, "run Throwable:" + Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Looks up the trigger class by name at runtime, so the call works whether or not that class
     * is present. A missing class or method disables later attempts; other errors are logged and
     * retried on the next call.
     */
    public static void tryTriggerSubscribe(Context mContext) {
        if (sSubscribeTriggerAvailable) {
            try {
                if (sSubscribeTriggerMethod == null) {
                    Class<?> clazz = Class.forName(SUBSCRIBE_TRIGGER_CLASS);
                    Method method = clazz.getMethod("tryTrigger", Context.class);
                    sSubscribeTriggerMethod = method;
                }
                sSubscribeTriggerMethod.invoke(null, mContext);
            } catch (ClassNotFoundException notFoundException) {
                sSubscribeTriggerAvailable = false;
            } catch (NoSuchMethodException mothodException) {
                sSubscribeTriggerAvailable = false;
            } catch (Throwable e) {
                PushLog.log(TAG, "tryTriggerSubscribe error: " + e);
            }
        }
    }

    public void setFackConfig(FakeNotificationConfig fackConfig) {
        FackManager.getInstance().setFackConfig(fackConfig);
    }


    /**
     * Only unregisters the lifecycle observer. mInit stays true, so a later init call still
     * returns early.
     */
    public void deInit() {
        if (mContext != null) {
            ActLifecycleObserver.unregister(mContext);
        }
    }

    public void setAppKey(int appkey) {
        AppPackageUtil.setAppKey(appkey);
    }

    /**
     * A null config is ignored and leaves the current options in place.
     */
    public void setOptionConfig(OptionConfig config) {

        if (config == null) {

            return;
        }

        AppInfo.instance().setOptConfig(config);
    }

    /**
     * Set by init and read by the token callback that initInner registers; it may be null, in
     * which case token results are dropped.
     */
    public YYPushToken.IYYPushTokenCallback mCallback = null;
}
