/*
 * Receives vivo push callbacks for notification clicks, registration ids and subscribe-dialog
 * results. A click's parameter map goes to the notification dispatcher under "vivo" with the
 * "ClickedNotificationMsgID" tag. A registration id is recorded as success "700" or failure "710",
 * then dispatched, prefixed with "vivo:" and passed to the app's token callback. Dialog results
 * are forwarded to VivoSubscribeHelper. Each callback catches its own failures and only logs them.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.subscribedialog.ChannelOperation;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.List;
import java.util.Map;

import unnamed.TextUtils2;

public class PushVivoPushReceiver extends OpenClientPushMessageReceiver {
    private static final String TAG = "PushVivoPushReceiver";

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        try {
            // A null message throws here and is caught below, so nothing is dispatched.
            PushLog.log("PushVivoPushReceiver.onNotificationMessageClicked message:" + message.getParams());
            Map<String, String> map = message.getParams();
            // The params map is passed as it is and may be empty.
            PushMsgDispatcher.getInstance().dispatcherNotification(context, "ClickedNotificationMsgID", "vivo", map);
        } catch (Exception e) {
            PushLog.log("PushVivoPushReceiver.onNotificationMessageClicked unmarshall failed: " + StringUtil.exception2String(e));
        }
    }

    @Override
    public void onReceiveRegId(Context context, String token) {
        try {
            // Unlike the Huawei receiver, the failure entry for an empty token carries a null
            // error code.
            if (TextUtils.isEmpty(token)) {
                PushLog.log("PushVivoPushReceiver.onReceiveRegId vivo token is null");
                PushTokenStateCheck.getInstance().addRegisterTokenState("vivo", Boolean.valueOf(false),
                        null, "vivo token is empty",
                        "710");
                return;
            }
            PushLog.log("PushVivoPushReceiver.onReceiveRegId vivo token:" + token);
            // Success is recorded before dispatch, and a later exception is only logged, so no
            // failure entry follows it.
            PushTokenStateCheck.getInstance().addRegisterTokenState("vivo", Boolean.valueOf(true),
                    null, null, "700");
            PushTokenDispatcher.getInstance().dispatcherToken(context, "vivo", token);
            // For example, token "123" becomes "vivo:123".
            String yyToken = "vivo:" + token;
            if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(yyToken);
                PushReporter.getInstance().newReportSucEvtToHiido(0L, "VivoCallbackEvt", null);
                PushLog.log("PushVivoPushReceiver.onReceiveRegId, all IYYPushTokenCallback.onSuccess, token = " + yyToken);
            } else {
                // The token has already been dispatched even when no callback is set, and only a
                // failure event is reported.
                PushReporter.getInstance().newReportFailEvtToHiido(0L, "VivoCallbackEvt", "", "", "");
                PushLog.log("PushVivoPushReceiver.onReceiveRegId, call IYYPushTokenCallback.onSuccess, callback is null");
            }
        } catch (Throwable e) {
            PushLog.log("PushVivoPushReceiver,onReceiveRegId ,erro =" + e);
        }
    }

    @Override
    public void onSubscribeDialogResult(int operateResult, List<ChannelOperation> channelOperations) {
        try {
            PushLog.log(TAG, "onSubscribeDialogResult operateResult=" + operateResult);
            // operateResult and the channel list are forwarded unchanged, and any Throwable from
            // the helper is logged.
            VivoSubscribeHelper.onUserOperateResult(operateResult, channelOperations);
        } catch (Throwable th) {
            PushLog.log(TAG, TextUtils2.concatThrowable("onSubscribeDialogResult error=", th));
        }
    }
}
