/*
 * Receives a notification click relayed by the Honor push channel and turns the intent extras into
 * a JSON object with msgid, pushid and payload. The payload arrives Base64-encoded in the body
 * extra. In the main process the JSON goes straight to PushMsgDispatcher. In any other process it
 * is passed as bytes to AppWakeupActivity instead. The activity stays hidden and finishes after
 * every intent, whether it arrives on create or as a new intent.
 */
package com.yy.pushsvc.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.keeplive.activity.AppWakeupActivity;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TextUtils2;
import unnamed.LogUtils;

public class PushHonorActivity extends Activity {
    private static final String TAG = "PushHonorActivity";

    /**
     * Runs for each delivered intent. Any failure in parsing, such as a non-numeric msgid that
     * makes Long.parseLong throw, is only logged. finish() still runs afterwards, just as it does
     * when the intent is null or has no extras.
     */
    private void handleOnCreate(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            try {
                parseIntent(intent);
            } catch (Throwable e) {
                PushLog.log(TAG, TextUtils2.concatThrowable(".handleOnCreate ", e));
            }
        }
        finish();
    }

    private void parseIntent(Intent intent) {

        // Missing extras leave the defaults: 0 for both ids and an empty payload.
        long msgid = 0;
        long pushId = 0;
        String data = "";

        if (intent.hasExtra("msgid")) {
            msgid = Long.parseLong(intent.getStringExtra("msgid"));
        }

        // 这里获取payload是通过body
        if (intent.hasExtra("body")) {
            String lastData = intent.getStringExtra("body");
            if (!StringUtil.isNullOrEmpty(lastData)) {
                // Decodes with Base64.DEFAULT and builds the string with the platform charset, so
                // a body of aGk= yields the payload hi.
                data = new String(Base64.decode(lastData, Base64.DEFAULT));
            }
        }

        if (intent.hasExtra("pushid")) {
            pushId = Long.parseLong(intent.getStringExtra("pushid"));
        }

        PushLog.log(TAG, LogUtils.newBuilderWithLong(".parseIntent, msgid:", msgid, ",pushid=")
                .append(pushId).append(", payload:").append(data).toString());


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgid", msgid);
            jsonObject.put("pushid", pushId);
            jsonObject.put("payload", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (AppPackageUtil.isMainProcess(getApplicationContext())) {
            PushMsgDispatcher.getInstance().dispatcherNotification(getApplicationContext(),
                    "ClickedNotificationMsgID", "HONOR",
                    jsonObject);
        } else {
            Intent start = new Intent(this, AppWakeupActivity.class);
            start.putExtra("KEY_CLICK_PARMAS", jsonObject.toString().getBytes());
            start.putExtra("KEY_FROM_CHANNEL", "HONOR");
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(start);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        handleOnCreate(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest intent for handleOnCreate.
        setIntent(intent);
        handleOnCreate(getIntent());
    }
}
