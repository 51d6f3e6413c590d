/*
 * Turns incoming push messages and notification events into intents for the host app, then records
 * each one in the push database and reports it as an event. Raw JSON strings are parsed and passed
 * to the JSONObject overloads, while map input has its own copy of the notification path. Every
 * path follows the same order: read msgid, pushid and payload; merge pushid into the payload
 * through addToPayload; send an intent restricted to the app's own package; record the event in
 * the database from getDBHelper; then report it through PushReporter. Failures are logged and
 * never thrown to the caller.
 */
package com.yy.pushsvc.dispatch;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushext.FeedbackHandleProxy;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PayloadUtils;

public final class PushMsgDispatcher {
    /**
     * Eager singleton. The class holds no other state, so each call depends only on its arguments,
     * the shared database helper and the reporter.
     */
    private static final PushMsgDispatcher ourInstance = new PushMsgDispatcher();
    private static final String TAG = "PushMsgDispatcher";

    private PushMsgDispatcher() {
    }

    public static PushMsgDispatcher getInstance() {
        return ourInstance;
    }

    /**
     * dispatcher Message
     */
    public boolean dispactherMsg(Context context, String channelType, String msgString) {
        try {
            // A malformed string is logged and yields false, so nothing is broadcast, recorded or
            // reported for it.
            JSONObject jm = new JSONObject(msgString);
            return dispactherMsg(context, channelType, jm);
        } catch (JSONException e) {
            PushLog.log("dispatcher msg (" + msgString + ") error: " + StringUtil.exception2String(e));
        }

        return false;
    }


    public void dispatcherNotification(Context context, String type, String channelType, String msgString) {
        try {
            // A JSON parse failure is only logged, so the event is neither dispatched nor
            // recorded.
            JSONObject jm = new JSONObject(msgString);
            dispatcherNotification(context, type, channelType, jm);
        } catch (JSONException e) {
            PushLog.log("dispatcher notification (" + msgString + ") error: " + StringUtil.exception2String(e));
        }
    }

    public void dispatcherNotification(Context context, String broadcastType, String channelType, Map<String, String> msgMap) {

        // Missing keys default to 0 or an empty payload. A non-numeric msgid or pushid makes
        // Long.parseLong throw, and the catch below then skips the broadcast, the database record
        // and the report.
        try {
            long msgIdLong = 0;
            if (msgMap.containsKey("msgid")) {
                msgIdLong = Long.parseLong(msgMap.get("msgid"));
            }

            long pushIdLong = 0;
            if (msgMap.containsKey("pushid")) {
                pushIdLong = Long.parseLong(msgMap.get("pushid"));
            }
            String payload = "";
            if (msgMap.containsKey("payload")) {
                payload = msgMap.get("payload");
            }
            // For example, payload {"a":1} with pushid 7 becomes {"a":1,"pushid":7,"pushId":7}
            // before normalisation. A payload that is not JSON passes through unchanged apart from
            // normalisation.
            payload = addToPayload(payload, pushIdLong);
            PushLog.log(TAG, ".dispatcherNotification from Map msgid=" + msgIdLong + " broadcast type = " + broadcastType +
                    ", channeltype = " + channelType + ", pushid = " + pushIdLong + ", payload = " + payload);

            // The intent is built unless both StringUtil checks report the payload as empty. The
            // database record and the report below run either way.
            if (!StringUtil.isNullOrEmpty(payload) || !StringUtil.isNullJSON(payload)) {
                String action = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext()));
                Intent intent = new Intent(action, CommonHelper.getUri());
                // Restricting the intent to this app's package keeps other apps from receiving the
                // payload.
                intent.setPackage(context.getApplicationContext().getPackageName());

                PushLog.log(TAG, ".dispatcherNotification " + intent.toUri(Intent.URI_INTENT_SCHEME));

                payload = addToPayload(payload, pushIdLong);
                intent.putExtra("PushBroadcastType", broadcastType);
                intent.putExtra("payload", payload.getBytes());
                intent.putExtra("MsgID", msgIdLong);
                intent.putExtra("PushID", pushIdLong);
                intent.putExtra("ChannelType", ThirdPartyPushType.channelToMask(channelType));

                // The map path always sends transType 0, while the JSON overload reads it from the
                // message.
                intent.putExtra("transType", 0);

                // A click opens an activity only when CommonHelper's option allows it; every other
                // type is broadcast. There is no fallback here, so a failed startActivity lands in
                // the outer catch and skips recording and reporting.
                if ("ClickedNotificationMsgID".equals(broadcastType)
                        && CommonHelper.getOptClickFromSvc(context)) {
                    PushLog.log(TAG, ".dispatcherNotification send service...");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startService(intent);
                } else {
                    PushLog.log(TAG, ".dispatcherNotification send Broadcast...");
                    context.sendBroadcast(intent);
                }

            }

            // Any type other than "NotificationArrived" counts as a click. For example,
            // "ClickedNotificationMsgID" gives event PushNotificationClicked with record type 4,
            // while "NotificationArrived" gives PushNotificationArrived with record type 2.
            String eventId = "PushNotificationClicked";
            long recordType = 4L;
            if (broadcastType.equals("NotificationArrived")) {
                eventId = "PushNotificationArrived";
                recordType = 2L;
            }
            PushDBHelper pushDBHelper = getDBHelper(context);
            pushDBHelper.recordNotification(channelType, recordType, pushIdLong, msgIdLong);

            Property property = new Property();
            property.putString("msgid", String.valueOf(msgIdLong));
            property.putString("pushid", String.valueOf(pushIdLong));

            PushReporter.getInstance().reportNotificationEventToHiido(
                    PushMgr.getInstace().getAccount(),
                    eventId,
                    channelType,
                    property);
        } catch (Throwable e) {
            PushLog.log("NotificationDispatcher,dispatcherNotification ,erro =" + e);
        }

    }

    public boolean dispactherMsg(Context context, String broadcastType, JSONObject jsonObject) {

        // Returns true only when the message was new and its record and report completed.
        // Duplicates, messages handed to FeedbackHandleProxy, and errors all return false.
        try {
            long msgIdLong = jsonObject.optLong("msgid", 0);
            String payload = jsonObject.optString("payload");
            long pushIdLong = jsonObject.optLong("pushid", 0);
            String defaultTitle = jsonObject.optString("defaultTitle");
            String defaultText = jsonObject.optString("defaultText");
            PushLog.log(TAG, ".dispactherMsg from json msgid=" + msgIdLong + ", msgtype = " + broadcastType + ", pushid = " + pushIdLong);
            // Deduplication is keyed on msgid alone, so messages without a msgid all share key 0.
            if (getDBHelper(context).isDuplicateMsg(msgIdLong)) {
                PushLog.log(TAG, ".dispactherMsg isDuplicateMsg msgid=" + msgIdLong);
                return false;
            }

            // payload 带 midsDispatchEvent 时交给 FeedbackHandleProxy 处理，不再广播
            if (!StringUtil.isNullOrEmpty(payload) || !StringUtil.isNullJSON(payload)) {
                try {
                    JSONObject payLoadJson = new JSONObject(payload);
                    String midsDispatchEvent = payLoadJson.optString("midsDispatchEvent");
                    if (!StringUtil.isNullOrEmpty(midsDispatchEvent)) {
                        FeedbackHandleProxy.Instance.handleMsg(midsDispatchEvent);
                        return false;
                    }
                } catch (Throwable e) {
                    // A payload that cannot be parsed as JSON is not rejected. The code falls
                    // through to the normal broadcast below.
                    PushLog.log(TAG, ".dispactherMsg midsDispatchEvent failed");
                }
            }


            if (!StringUtil.isNullOrEmpty(payload) || !StringUtil.isNullJSON(payload)) {
                // Unlike the notification intents, this one carries no data URI and no
                // PushBroadcastType extra.
                Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext())));
                intent.setPackage(context.getApplicationContext().getPackageName());
                PushLog.log(TAG, ".dispactherMsg " + intent.toUri(Intent.URI_INTENT_SCHEME));
                payload = addToPayload(payload, pushIdLong);
                intent.putExtra("payload", payload.getBytes());
                intent.putExtra("PushID", pushIdLong);
                intent.putExtra("MsgID", msgIdLong);
                intent.putExtra("defaultTitle", defaultTitle);
                intent.putExtra("defaultText", defaultText);
                // The broadcastType argument acts as the channel here: it feeds the ChannelType
                // mask, the database record and the report.
                intent.putExtra("ChannelType", ThirdPartyPushType.channelToMask(broadcastType));

                // optInt yields 0 when transType is absent or not numeric.
                intent.putExtra("transType", jsonObject.optInt("transType"));
                context.sendBroadcast(intent);
            }

            // Record type 2 is always used for messages, the same value as an arrived
            // notification.
            getDBHelper(context).recordNotification(broadcastType, 2L, pushIdLong, msgIdLong);

            Property property = new Property();
            property.putString("msgid", String.valueOf(msgIdLong));
            property.putString("pushid", String.valueOf(pushIdLong));
            // The current notification-permission state is attached so that the report shows
            // whether the user could see a notification.
            property.putString("NotificationPermission", String.valueOf(NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()));
            PushReporter.getInstance().reportNotificationEventToHiido(
                    PushMgr.getInstace().getAccount(),
                    "PushMessageArrived",
                    broadcastType,
                    property);
            return true;
        } catch (Exception e) {
            PushLog.log("dispatcher msg (" + jsonObject.toString() + ") error: " + StringUtil.exception2String(e));
        }
        return false;
    }

    /**
     * dispatcher notification message
     */
    public void dispatcherNotification(Context context, String type, String channelType, JSONObject jsonObject) {

        try {
            // This works like the map overload, with three differences: transType is read from the
            // JSON, a failed activity launch has a fallback, and the notification permission is
            // reported.
            long msgIdLong = jsonObject.optLong("msgid", 0);
            long pushIdLong = jsonObject.optLong("pushid", 0);
            String payload = jsonObject.optString("payload");

            PushLog.log(TAG, ".dispatcherNotification from json msgid=" + msgIdLong + ", broadcast type = " + type +
                    ", channeltype = " + channelType + ", pushid = " + pushIdLong + ", payload = " + payload);

            if (!StringUtil.isNullOrEmpty(payload) || !StringUtil.isNullJSON(payload)) {
                String action = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext()));
                Intent intent = new Intent(action, CommonHelper.getUri());
                intent.setPackage(context.getApplicationContext().getPackageName());

                PushLog.log(TAG, ".dispatcherNotification " + intent.toUri(Intent.URI_INTENT_SCHEME));

                payload = addToPayload(payload, pushIdLong);
                intent.putExtra("PushBroadcastType", type);
                intent.putExtra("payload", payload.getBytes());
                intent.putExtra("MsgID", msgIdLong);
                intent.putExtra("PushID", pushIdLong);
                intent.putExtra("ChannelType", ThirdPartyPushType.channelToMask(channelType));

                intent.putExtra("transType", jsonObject.optInt("transType", 0));

                if ("ClickedNotificationMsgID".equals(type)
                        && CommonHelper.getOptClickFromSvc(context)) {
                    PushLog.log(TAG, ".dispatcherNotification send service...");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // If the implicit intent resolves to no activity, it is retried as an explicit
                    // intent that names a receiver class inside the app's own package. A second
                    // failure reaches the outer catch and skips recording.
                    try {
                        context.startService(intent);
                    } catch (Exception e) {
                        PushLog.log(TAG, ".dispatcherNotification implicit not found, fallback to YYPushMsgActivityReceiver");
                        intent.setClassName(context.getApplicationContext().getPackageName(), context.getApplicationContext().getPackageName() + ".push.YYPushMsgActivityReceiver");
                        context.startActivity(intent);
                    }
                } else {
                    PushLog.log(TAG, ".dispatcherNotification send Broadcast...");
                    context.sendBroadcast(intent);
                }

            }

            String eventId = "PushNotificationClicked";
            long recordType = 4L;
            if (type.equals("NotificationArrived")) {
                eventId = "PushNotificationArrived";
                recordType = 2L;
            }
            // The record uses channelType, not the broadcast type, and uses record type 4 or 2 as
            // chosen above.
            getDBHelper(context).recordNotification(channelType, recordType, pushIdLong, msgIdLong);

            Property property = new Property();
            property.putString("msgid", String.valueOf(msgIdLong));
            property.putString("pushid", String.valueOf(pushIdLong));
            property.putString("NotificationPermission", String.valueOf(NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled()));
            PushReporter.getInstance().reportNotificationEventToHiido(
                    PushMgr.getInstace().getAccount(),
                    eventId,
                    channelType,
                    property);
        } catch (Exception e) {
            PushLog.log("dispatcher msg (" + jsonObject.toString() + ") error: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Writes the push id under both "pushid" and "pushId", replacing any earlier values. If the
     * payload is not a JSON object, the error is logged and the original string still goes through
     * PayloadUtils.normalizePayload.
     */
    private String addToPayload(String payload, long pushIdLong) {
        try {
            JSONObject pushObj = new JSONObject(payload);
            pushObj.put("pushid", pushIdLong);
            pushObj.put("pushId", pushIdLong);
            payload = pushObj.toString();
        } catch (Throwable e) {
            PushLog.log("NotificationDispatcher," + e.toString());
        }
        payload = PayloadUtils.normalizePayload(payload);
        return payload;
    }

    private PushDBHelper getDBHelper(Context context) {
        // Prefers the database already held by PushMgr and falls back to PushDBHelper.getInstance
        // when PushMgr has none yet.
        PushDBHelper pushDBHelper = PushMgr.getInstace().getDB();
        if (pushDBHelper == null) {
            pushDBHelper = PushDBHelper.getInstance(context);
        }
        return pushDBHelper;
    }

}
