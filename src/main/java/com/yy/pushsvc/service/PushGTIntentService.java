/*
 * Receives callbacks from the Getui SDK and routes them into the push service under the channel
 * name "GT". Pass-through payloads and notification arrivals or clicks go to PushMsgDispatcher. A
 * new client id goes to PushTokenDispatcher and to the app's registered token callback. Process
 * id, online state and command results are only logged. Every handler runs independently on the
 * SDK's call, with no state shared between them.
 */
package com.yy.pushsvc.service;

import android.content.Context;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

/**
 *  继承 GTIntentService 接收来自个推的消息
 * 1、onReceiveMessageData 处理透传消息
 * 2、onReceiveClientId 接收 cid
 * 3、onReceiveOnlineState cid 离线上线通知
 * 4、onReceiveCommandResult 各种事件处理回执
 */
public class PushGTIntentService extends GTIntentService {
    private static final String TAG = "PushGTIntentService";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        // Only logged; the pid is not stored or passed on.
        PushLog.log(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();

        String sb = "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " +
                pkg;
        PushLog.log(TAG, sb);

        // Payload bytes are decoded with the platform default charset and dispatched as text; a
        // null payload is only logged and nothing is dispatched.
        if (payload == null) {
            PushLog.log(TAG, "receiver payload = null");
        } else {
            String data = new String(payload);
            PushLog.log(TAG, "receiver payload = " + data);
            PushMsgDispatcher.getInstance().dispactherMsg(context, "GT", data);
        }

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        PushLog.log(TAG, "onReceiveClientId -> clientid = " + clientid);
        // The raw client id goes to the token dispatcher, while the registered callback gets it
        // prefixed "getui:", so "abc" becomes "getui:abc".
        if (!(clientid.isEmpty())) {
            PushTokenDispatcher.getInstance().dispatcherToken(context, "GT", clientid);
            String gtClientId = "getui:" + clientid;
            // The callback success event is reported only when a token callback is registered;
            // with none, the id is still dispatched but no event is sent.
            if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(gtClientId);
                PushReporter.getInstance().newReportSucEvtToHiido(0, "GetuiCallbackEvt", null);
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        // Online state is only logged; nothing else in this class reacts to it.
        PushLog.log(TAG, "onReceiveOnlineState -> " + (b ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        // A null command message is logged as "null" instead of being dereferenced.
        String sb = new StringBuilder("onReceiveCommandResult -> ")
                .append(cmdMessage == null ? "null" : cmdMessage.getAction())
                .toString();

        PushLog.log(TAG, sb);
    }

    //  NotificationArrived
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        String title = msg.getTitle();
        String content = msg.getContent();

        String sb = "onNotificationMessageArrived -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " +
                pkg +
                "\ncid = " + cid + "\ntitle = " + title + "\ncontent = " + content;

        PushLog.log(TAG, sb);
        try {
            // Arrival is dispatched with the event name "NotificationArrived" and the message's
            // raw payload. Any exception from the dispatcher is caught and logged so the SDK
            // callback returns normally.
            PushMsgDispatcher.getInstance().dispatcherNotification(context,"NotificationArrived","GT",msg.getPayload());
        } catch (Exception e) {
            PushLog.log(TAG, "handlePush unmarshall failed: " + StringUtil.exception2String(e));
        }

    }

    //  ClickedNotificationMsgID
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        String title = msg.getTitle();
        String content = msg.getContent();

        String sb = "onNotificationMessageClicked -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " +
                pkg +
                "\ncid = " + cid + "\ntitle = " + title + "\ncontent = " + content;
        PushLog.log(TAG, sb);

        try {
            // Clicks follow the same path as arrivals and differ only in the event name
            // "ClickedNotificationMsgID".
            PushMsgDispatcher.getInstance().dispatcherNotification(context,"ClickedNotificationMsgID","GT",msg.getPayload());
        } catch (Exception e) {
            PushLog.log(TAG, "handlePush unmarshall failed: " + StringUtil.exception2String(e));
        }
    }
}
