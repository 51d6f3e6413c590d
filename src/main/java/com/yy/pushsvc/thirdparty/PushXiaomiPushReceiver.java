/*
 * Receives Xiaomi push callbacks. On a notification click, the content is unwrapped through
 * PushMsgCheckHelper when it is recognised and unwrapping gives a non-empty result, otherwise the
 * raw content is used, and it goes through handlePush to the notification dispatcher under
 * "Xiaomi". Pass-through messages are dispatched as messages only when isBdPush does not recognise
 * them. A successful "register" result dispatches the token, triggers channel subscription, and
 * passes the "xiaomi:" token to the app's callback. Every other result is recorded as a failure
 * with code "310".
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.List;

public class PushXiaomiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "PushXiaomiPushReceiver";

    /**
     * This is the single dispatch path for clicks, and it catches Exception so that a dispatch
     * failure is only logged.
     */
    private void handlePush(Context context, String pushMsg) {
        try {
            PushLog.log("PushXiaomiPushReceiver.handlePush :" + pushMsg);
            PushMsgDispatcher.getInstance().dispatcherNotification(context, "ClickedNotificationMsgID", "Xiaomi", pushMsg);
        } catch (Exception e) {
            PushLog.log("PushXiaomiPushReceiver.handlePush unmarshall failed: " + StringUtil.exception2String(e));
        }
    }

    /**
     * It only delegates to super, and final stops subclasses from overriding it.
     */
    @Override
    public final void onNotificationMessageArrived(Context context, MiPushMessage msg) {
        super.onNotificationMessageArrived(context, msg);
    }

    @Override
    public final void onNotificationMessageClicked(Context context, MiPushMessage msg) {
        String content = msg.getContent();
        PushLog.log("PushXiaomiPushReceiver.onNotificationMessageClicked :" + content);
        // If unwrapping gives null or an empty string, control falls through to dispatch the raw
        // content, so each click is dispatched exactly once.
        if (PushMsgCheckHelper.isBdPush(content)) {
            String tempStr = PushMsgCheckHelper.parseBdPush(content);
            if (!StringUtil.isNullOrEmpty(tempStr)) {
                handlePush(context, tempStr);
                return;
            }
        }
        handlePush(context, content);
    }

    @Override
    public final void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        try {
            String content = message.getContent();
            // Content recognised by isBdPush is dropped here entirely, whereas the click path
            // unwraps it.
            if (!PushMsgCheckHelper.isBdPush(content)) {
                PushMsgDispatcher.getInstance().dispactherMsg(context, "Xiaomi", content);
            }
        } catch (Exception e) {
            PushLog.log("PushXiaomiPushReceiver.onReceivePassThroughMessage unmarshall failed: " + StringUtil.exception2String(e));
        }
    }

    @Override
    public final void onReceiveRegisterResult(Context context, MiPushCommandMessage cmdMsg) {
        String command = cmdMsg.getCommand();
        List<String> arguments = cmdMsg.getCommandArguments();
        // The registration id is the first command argument, and it is null when the list is null
        // or empty.
        String cmdArg1 = (arguments == null || arguments.size() <= 0) ? null : arguments.get(0);
        // Only "register" commands are handled, and any other command is recorded as a failure
        // using the command name as its code.
        if ("register".equals(command)) {
            // A result code of 0 is treated as success, and any other code records a failure
            // below.
            if (cmdMsg.getResultCode() == 0) {
                PushLog.log("PushXiaomiPushReceiver.onReceiveRegisterResult regid is " + cmdArg1);
                // The two null checks split the outcome: a non-null id records success "300", and
                // a null id records failure "401"/"310" and stops.
                if (cmdArg1 != null) {
                    PushTokenStateCheck.getInstance().addRegisterTokenState("Xiaomi", Boolean.valueOf(true),
                            null, null, "300");
                }
                if (cmdArg1 == null) {
                    PushTokenStateCheck.getInstance().addRegisterTokenState("Xiaomi", Boolean.valueOf(false),
                            "401", "xiaomiToken is null",
                            "310");
                    return;
                }
                PushTokenDispatcher.getInstance().dispatcherToken(context, "Xiaomi", cmdArg1);
                // Channel subscription is triggered only after a successful registration with an
                // id, and only after the token has been dispatched.
                SubscribeChannelTrigger.onXiaomiTokenReceived(context);
                // For example, regid "r1" becomes "xiaomi:r1".
                String yyToken = "xiaomi:" + cmdArg1;
                if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                    YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(yyToken);
                    PushReporter.getInstance().newReportSucEvtToHiido(0L, "XiaomiCallbackEvt", null);
                    PushLog.log("PushXiaomiPushReceiver.onReceiveRegisterResult, call IYYPushTokenCallback.onSuccess, token = " + yyToken);
                    return;
                }
                // The token was already dispatched, so a missing callback only reports a failure
                // event.
                PushReporter.getInstance().newReportFailEvtToHiido(0L, "XiaomiCallbackEvt", "", "", "");
                PushLog.log("PushXiaomiPushReceiver.onReceiveRegisterResult, call IYYPushTokenCallback.onSuccess, callback is null");
                return;
            }
            // The SDK result code is stored as a string, so a code of 5 is recorded as "5" along
            // with the SDK's reason.
            PushTokenStateCheck.getInstance().addRegisterTokenState("Xiaomi", Boolean.valueOf(false),
                    String.valueOf(cmdMsg.getResultCode()), cmdMsg.getReason(),
                    "310");
            PushLog.log("PushXiaomiPushReceiver.onReceiveRegisterResult failed resultCode:" + cmdMsg.getResultCode() + ", reason:" + cmdMsg.getReason());
            return;
        }
        PushTokenStateCheck.getInstance().addRegisterTokenState("Xiaomi", Boolean.valueOf(false),
                command, "register, reason:" + cmdMsg.getReason(),
                "310");
        PushLog.log("PushXiaomiPushReceiver.onReceiveRegisterResult command failed, command:" + command);
    }
}
