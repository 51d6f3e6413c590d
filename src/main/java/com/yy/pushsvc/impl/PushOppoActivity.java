/*
 * Handles a notification click relayed by the OPPO (HeyTap) push channel. onCreate only hides the
 * activity, and the work starts in onResume. onResume first checks that HeytapPushManager supports
 * push and closes at once if it does not. When push is supported, a PushThreadPool worker
 * initialises PushReporter and reads msgid, pushid and payload from the intent into JSON. The
 * worker then dispatches the JSON through PushMsgDispatcher in the main process, or hands it to
 * AppWakeupActivity in another process, and finishes the activity.
 */
package com.yy.pushsvc.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.keeplive.activity.AppWakeupActivity;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LogUtils;

public class PushOppoActivity extends Activity {

    private static final String TAG = "PushOppoActivity";

    /**
     * Runs on a pool thread and initialises PushReporter with the application context before the
     * intent is parsed. Any Throwable from either step is logged with its stack text.
     */
    private void handleOnCreate() {
        try {
            PushLog.log(TAG, ".handleOnCreate:StartPushOppoActivity");
            PushReporter.getInstance().init(getApplicationContext());

            parseIntent(getIntent());
            finish();
        } catch (Throwable e) {
            PushLog.log(TAG, ".handleOnCreate:" + StringUtil.exception2String(e));
            finish();
        }
    }

    /**
     * Any Throwable thrown by the support check is logged and treated as false, which makes
     * onResume finish the activity.
     */
    private boolean isOppo(Context context) {
        try {
            return HeytapPushManager.isSupportPush(context);
        } catch (Throwable e) {
            PushLog.log(TAG, ".isOppo exception:" + StringUtil.exception2String(e));
        }
        return false;
    }

    private void parseIntent(Intent intent) {
        long msgid = 0;
        long pushId = 0;
        String data = "";
        if (intent.hasExtra("msgid")) {
            msgid = Long.parseLong(intent.getStringExtra("msgid"));
        }

        // Unlike the Honor channel, this takes the payload extra as plain text with no Base64
        // decoding. Absent extras leave 0, 0 and an empty string.
        if (intent.hasExtra("payload")) {
            data = intent.getStringExtra("payload");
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

        // Only the main process dispatches directly. Other processes pass the JSON as bytes, with
        // the channel name OPPO, to AppWakeupActivity started in a new task.
        if (AppPackageUtil.isMainProcess(getApplicationContext())) {
            PushMsgDispatcher.getInstance().dispatcherNotification(getApplicationContext(),
                    "ClickedNotificationMsgID", "OPPO",
                    jsonObject);
        } else {
            Intent start = new Intent(this, AppWakeupActivity.class);
            start.putExtra("KEY_CLICK_PARMAS", jsonObject.toString().getBytes());
            start.putExtra("KEY_FROM_CHANNEL", "OPPO");
            start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(start);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: PushOppoActivity startActivity");
        setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isOppo(this)) {
            Log.i(TAG, "onResume: PushOppoActivity is not oppo");
            finish();
            return;
        }

        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                handleOnCreate();
            }
        });
    }
}
