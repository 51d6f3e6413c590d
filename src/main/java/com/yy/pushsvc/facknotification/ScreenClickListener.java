/*
 * Handles a tap on a fake notification view. It works out the message's payload, msgId, pushId and
 * channel, reports a PushFackNotificationClicked event, and sends the data to the host app as a
 * broadcast. When its context is NotificationActivity it then closes that activity. The first
 * constructor takes an Intent whose skiplink extra holds the data as JSON; the second takes a
 * NotificationEntity.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

public class ScreenClickListener implements View.OnClickListener{
    private Context context;
    private static final String TAG = "ScreenClickListener";
    private Intent in;
    /**
     * Jump types: the two Intent-based ones read skiplink JSON, and any other value, such as
     * jump_YYPushMsgDispacher, reads the entity.
     */
    public static final int jump_act = 1;
    public  static final int jump_broadcast =2;
    public static final int jump_YYPushMsgDispacher =3;
    private int jumpType ;
    private NotificationEntity entity;
    /**
     * jumpActivity picks between jump_act and jump_broadcast; entity stays null with this
     * constructor.
     */
    public ScreenClickListener(Context context, boolean jumpActivity, Intent in) {
        this.context = context;
        this.jumpType = jumpActivity ? jump_act : jump_broadcast;
        this.in = in;
    }

    public ScreenClickListener(Context context, int jumpType, NotificationEntity entity) {
        this.context = context;
        this.jumpType = jumpType;
        this.entity = entity;
    }

    private void reportClick(long msgId,String pushId,String channelType) {
        Property property = new Property();
        property.putString("msgid",String.valueOf(msgId));
        property.putString("pushid", String.valueOf(pushId));
        PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushFackNotificationClicked", channelType, property);

    }


    private void sendBroad(long msgId, byte[] payloadBytes,String channelType,Context context) {
        // The action is derived from the app key, and setPackage limits delivery to receivers in
        // this app's own package.
        Intent i = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext())));
        i.putExtra("PushBroadcastType", "ClickedFakeNotification");
        i.putExtra("payload", payloadBytes);
        i.putExtra("MsgID", msgId);
        i.putExtra("ChannelType", channelType);
        i.setPackage(context.getApplicationContext().getPackageName());
        context.sendBroadcast(i);
    }

    @Override
    public void onClick(View view) {
        try {
            // Defaults used when no skiplink or entity is present: msgId 0, an empty payload and
            // pushId, and channel upush.
            long msgid = 0;
            String pushId="";
            String channelType = "upush";
            String payload ="";
            if (jumpType ==jump_act)
            {
                if (in!= null && in.hasExtra("skiplink")) {
                    // Example: skiplink {"msgId":5,"payload":"x"} gives msgid 5, payload x, an
                    // empty pushId, and channel yypush because channelType is absent.
                    JSONObject jsonObject = new JSONObject(in.getStringExtra("skiplink"));
                    payload = jsonObject.optString("payload", "");
                    pushId = jsonObject.optString("pushId");
                    msgid = jsonObject.optLong("msgId",0);
                    channelType = jsonObject.optString("channelType","yypush");

                }

            }
            else if (jumpType ==jump_broadcast )
            {
                if (in!= null && in.hasExtra("skiplink")) {
                    JSONObject jsonObject = new JSONObject(in.getStringExtra("skiplink"));
                    payload = jsonObject.optString("payload", "");
                    pushId = jsonObject.optString("pushId");
                    msgid = jsonObject.optLong("msgId",0);
                    channelType = jsonObject.optString("channelType","yypush");

                }
            }
            else {
                // In the entity branch, payload, msgId and pushId come from the entity while
                // channelType keeps its default.
                if (entity != null) {
                    payload = entity.payload;
                    msgid = entity.msgId;
                    pushId = entity.pushId;
                }

            }

            // A skiplink that is not valid JSON throws before this point. In that case nothing is
            // reported or broadcast, and the error is only logged.
            reportClick(msgid, pushId,channelType);
            PushLog.inst().log(TAG, ",onClick(),payload=" + payload+",msgId="+msgid+",pushID="+pushId);
            sendBroad(msgid, payload.getBytes(), channelType, context);

            // The activity is closed only when the listener was given the NotificationActivity
            // itself as its context.
            if (context instanceof NotificationActivity) {
                NotificationActivity act = (NotificationActivity) context;
                if (act != null && !act.isFinishing()) {
                    act.finish();
                }
            }
        } catch (Throwable e) {
            PushLog.log(TAG, ",onClick(),erro=" + e);
        }
    }
}
