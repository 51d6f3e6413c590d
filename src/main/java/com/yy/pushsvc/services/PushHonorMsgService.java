package com.yy.pushsvc.services;

import android.text.TextUtils;

import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

/**
 * Receives Honor push SDK callbacks for data messages and new tokens and forwards them under the
 * channel name "HONOR". A message's data string is parsed as JSON off the callback thread and
 * handed to PushMsgDispatcher. A token's registration state is recorded before the token goes to
 * PushTokenDispatcher and the app's token callback.
 */
public class PushHonorMsgService extends HonorMessageService {

    private static final String TAG = "PushHonorMsgService";

    @Override
    public void onMessageReceived(final HonorPushDataMsg msg) {
        PushLog.log(TAG, " onMessageReceived: " + msg.getMsgId());
        // Parsing and dispatch run on the push thread pool, so the SDK callback returns at once.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
            try {
                ///1) parse msgData
                JSONObject data = new JSONObject(msg.getData());
                // transType 2 is added to the parsed JSON before dispatch; data that is not valid
                // JSON is dropped after a log line.
                data.put("transType", 2);

                PushMsgDispatcher.getInstance().dispactherMsg(getApplicationContext(), "HONOR", data);
            } catch (Throwable e) {
                PushLog.log(TAG, "onMessageReceived parse data failed!");
            }
            }
        });
    }

    @Override
    public void onNewToken(String token) {
        handleToken(token);
    }

    private void handleToken(String token){
        try {
            if (TextUtils.isEmpty(token)) {
                // An empty or null token records a failed registration state with the codes shown
                // and stops before any dispatch.
                PushTokenStateCheck.getInstance().addRegisterTokenState("HONOR", false, "401", "onToken token is null", "110");
                PushLog.log(TAG, ".onToken token is null");
                return;
            }
            String honorToken = "honor:" + token;
            PushLog.log(TAG, " dispatchToken honor token:" + token);
            PushTokenStateCheck.getInstance().addRegisterTokenState("HONOR", true, "200", "onNewToken:" + token, "100");
            // The dispatcher receives the bare token through PushMgr's stored context, while the
            // callback gets it prefixed "honor:".
            PushTokenDispatcher.getInstance().dispatcherToken(PushMgr.getInstace().mContext, "HONOR", token);
            if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(honorToken);
                PushReporter.getInstance().newReportSucEvtToHiido(0, "OppoCallbackEvt", null);
                PushLog.log(TAG, " dispatchToken IYYPushTokenCallback.onSuccess, token = " + honorToken);
            } else {
                PushLog.log(TAG, " dispatchToken IYYPushTokenCallback is null");
            }
        }catch (Throwable e){
            PushLog.log(TAG, " dispatchToken ,erro =" + e);
        }
    }
}
