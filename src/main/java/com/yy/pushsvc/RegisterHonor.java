/*
 * Initializes the Honor push client, turns on its notification center and asks for a push token
 * asynchronously. register stores the context in mContext before requesting the token, because
 * handleToken later passes that field to the token dispatcher. On success the token goes to the
 * state checker, the dispatcher and the app callback with an honor: prefix. On failure the error
 * code and message are logged and reported. All callers share one lazily created instance, so each
 * register call replaces the stored context.
 */
package com.yy.pushsvc;

import android.content.Context;

import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;

import unnamed.CommonHelpers;
import unnamed.LogFormatter;
import unnamed.TextUtils2;

class RegisterHonor {

    private static final String TAG = "RegisterHonor";

    private static RegisterHonor instance = null;
    private Context mContext;

    public static RegisterHonor getInstance() {

        if (instance == null) {
            synchronized (RegisterHonor.class) {
                if (instance == null) {
                    instance = new RegisterHonor();
                }
            }
        }

        return instance;
    }

    private RegisterHonor() {
    }

    public void register(final Context context) {

        mContext = context;
        HonorPushClient.getInstance().init(context, true);

        //开启通知中心
        HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                PushLog.log(TAG, "turnOnNotificationCenter success");
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // A failure here is only logged; the token request below is made either way.
                PushLog.log(TAG, LogFormatter.formatCodeMessage(errCode, "turnOnNotificationCenter failed,", ", ", errMsg));
            }
        });

        //获取push token
        HonorPushCallback<String> callback = new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                handleToken(token);
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                PushLog.log(TAG, LogFormatter.formatCodeMessage(errorCode, " dispatchToken ,erro =", ",", errorString));
                // The failure report carries the error code and message as strings built by the
                // helpers.
                PushReporter.getInstance().newReportFailEvtToHiido(0, "HonorCallbackEvt", LogFormatter.formatCode(errorCode, ""), CommonHelpers.concatTwo("", errorString), "");
            }
        };
        // This request does not wait for the notification center result, and nothing here fixes
        // the order in which the two callbacks arrive.
        HonorPushClient.getInstance().getPushToken(callback);
    }

    private void handleToken(String token) {
        try {

            // For token t1 the app callback receives honor:t1.
            String tokenInfo = "honor:" + token;

            PushLog.log(TAG, " dispatchToken honor token:" + token);
            // The token is taken as the SDK delivers it. It is recorded and dispatched without any
            // null or empty check.
            PushTokenStateCheck.getInstance().addRegisterTokenState("HONOR",
                    true, null, null, "100");

            PushTokenDispatcher.getInstance().dispatcherToken(mContext, "HONOR", token);

            if(YYPushCallBackManager.getInstance().getPushTokenCallBack() != null){
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(tokenInfo);
                PushReporter.getInstance().newReportSucEvtToHiido(0, "OppoCallbackEvt", null);
                PushLog.log(TAG, " dispatchToken IYYPushTokenCallback.onSuccess, token = " + tokenInfo);
            }else{
                // When no callback is registered, only a log line is written and no report is
                // sent.
                PushLog.log(TAG, " dispatchToken IYYPushTokenCallback is null");
            }
        } catch (Throwable e) {
            // A throw from any step above is caught and only logged, so no failed state is
            // recorded for this channel.
            PushLog.log(TAG, TextUtils2.concatThrowable(" dispatchToken ,erro =", e));
        }
    }

}
