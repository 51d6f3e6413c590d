/*
 * Spreads a newly obtained push token to storage, binding, observers and the host app.
 * dispatcherToken queues a background task that saves the token, submits it for hdid binding,
 * binds it to the user when PushMgr holds ticket info, and then calls the registered observers. On
 * the caller's thread it meanwhile broadcasts the token to the app, and also to the push-manager
 * receiver for every type except "yypush". Observers register through addTokenObserver into a
 * shared static set.
 */
package com.yy.pushsvc.dispatch;

import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.YYPushToken;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.report.PushTokenBindHdid;
import com.yy.pushsvc.report.PushTokenBindUid;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.TextUtils2;

public final class PushTokenDispatcher {

    private static PushTokenDispatcher tokenDispatcher = new PushTokenDispatcher();
    private static final String TAG = "PushTokenDispatcher";
    /**
     * A copy-on-write set lets observers be added while a background dispatch is iterating. Adding
     * the same delegate twice has no effect.
     */
    private static final CopyOnWriteArraySet<YYPushToken.IPushTokenDelegate> mTokenObserver = new CopyOnWriteArraySet<>();

    private PushTokenDispatcher() {
    }

    /**
     * A static bridge that the anonymous task uses to reach the private saveToDb.
     */
    public static void saveTokenToDb(PushTokenDispatcher dispatcher, Context context, String tokenType, String tokenValue) {
        dispatcher.saveToDb(context, tokenType, tokenValue);
    }

    public static PushTokenDispatcher getInstance() {
        return tokenDispatcher;
    }

    private void saveToDb(Context context, String tokenType, String tokenValue) {
        try {
            PushDBHelper pushDBHelper = PushDBHelper.getInstance(context);
            // The token is always stored under its own type name. Some types are also copied to a
            // shared key: the six vendor types listed all write the same key, so the most recently
            // dispatched vendor token replaces the previous one.
            pushDBHelper.addOrUpdateStrKey2StrVal(tokenType, tokenValue);
            if (tokenType.equals("Xiaomi") ||
                    tokenType.equals("HUAWEI") ||
                    tokenType.equals("HONOR") ||
                    tokenType.equals("OPPO") ||
                    tokenType.equals("vivo") ||
                    tokenType.equals("Meizu")) {
                pushDBHelper.addOrUpdateStrKey2StrVal("DBKeyThirdPartyPushToken", tokenValue);
            }
            if (tokenType.equals("GT")) {
                pushDBHelper.addOrUpdateStrKey2StrVal("DBKeyThirdPartyGtToken", tokenValue);
            }
            if (tokenType.equals("FCM")) {
                pushDBHelper.addOrUpdateStrKey2StrVal("DBKeyThirdPartyFcmToken", tokenValue);
            }
            if (tokenType.equals("yypush")) {
                pushDBHelper.addOrUpdateStrKey2StrVal("DBKeyYYToken", tokenValue);
            }
        } catch (Throwable e) {
            PushLog.log(TAG, TextUtils2.appendThrowable(e, new StringBuilder(".saveToDb exception:")));
        }
    }

    public void addTokenObserver(YYPushToken.IPushTokenDelegate obserber) {
        if (mTokenObserver != null) {
            mTokenObserver.add(obserber);
        }
    }

    public static CopyOnWriteArraySet<YYPushToken.IPushTokenDelegate> getTokenObservers() {
        return mTokenObserver;
    }

    /**
     * dispatcher Token
     */
    public synchronized void dispatcherToken(final Context context, final String type, final String token) {
        PushLog.log(TAG, ".dispatcherToken, token=" + token + ",type=" + type);
        // synchronized covers only queuing the task and sending the broadcasts. The queued work
        // runs later on the pool, outside the lock.
        try {
            // 保存、绑定和回调放到后台线程执行
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    // 先缓存到db
                    saveTokenToDb(PushTokenDispatcher.this, context, type, token);
                    // The database save above runs before the bind requests, so the token is
                    // stored even if binding fails.
                    PushTokenBindHdid.getInstance().addThridpartToken(context, type, new String(token));
                    // 尝试绑定
                    TicketInfo tiecketInfo = PushMgr.getInstace().getTiecketInfo();
                    // Without ticket info, no user binding is attempted for this token. Only the
                    // hdid submission and the observers run.
                    if (tiecketInfo != null) {
                        PushLog.log(TAG, "token appBind tickInfo=" + tiecketInfo);
                        PushTokenBindUid.getinstance().asyncSubmitFrom(context, tiecketInfo, new PushTokenBindUid.Callback() {
                            @Override
                            public void onFinish(int errCode, String errDesc, int expireSecs) {
                                PushLog.log(TAG, "- appBind#onFinish: " + expireSecs);
                            }
                        });
                    }
                    // 回调给外部
                    try {
                        // The try wraps the whole loop, so an exception from one observer stops
                        // the remaining observers for this token.
                        for (YYPushToken.IPushTokenDelegate itr : getTokenObservers()) {
                            itr.onRegister(type, token);
                        }
                    } catch (Throwable e) {
                        PushLog.log(TAG, TextUtils2.appendThrowable(e, new StringBuilder("token callback exception:")));
                    }
                }
            });
            // These broadcasts run on the caller's thread and may reach receivers before the
            // background task has saved the token.
            String action = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext()));
            Intent intent = new Intent(action);
            intent.setPackage(context.getApplicationContext().getPackageName());
            intent.putExtra("token_key_v1", token.getBytes());
            intent.putExtra("RealTokenType", type);
            context.sendBroadcast(intent);

            // Add mgr receiver
            boolean isYYPush = type.equals("yypush");
            // A null type throws here, after the first broadcast has already been sent. The
            // exception is caught and logged below.
            if (!isYYPush) {
                Intent gtIntent = new Intent(CommonHelper.getPushMgrTokenReceiverAction());
                gtIntent.setPackage(context.getApplicationContext().getPackageName());
                gtIntent.putExtra("ThirdPartyToken", token.getBytes());
                context.sendBroadcast(gtIntent);
            }
        } catch (Exception e) {
            PushLog.log(TAG, ".dispatchToken exception:" + e.toString());
        }
    }
}
