/*
 * Takes a notification click that a vendor's click activity (PushHonorActivity, PushOppoActivity)
 * received outside the main process: the click's JSON (msgid, pushid, payload) comes as bytes in
 * KEY_CLICK_PARMAS and the vendor's channel name in KEY_FROM_CHANNEL. This activity runs in the
 * app's main process and hands the click to PushMsgDispatcher there, as the vendor activity does
 * when it runs in the main process itself; then it finishes. Written from those two callers.
 */
package com.yy.pushsvc.keeplive.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.util.PushLog;

public class AppWakeupActivity extends Activity {
    private static final String TAG = "AppWakeupActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        handleClick(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleClick(intent);
    }

    private void handleClick(Intent intent) {
        byte[] params = intent == null ? null : intent.getByteArrayExtra("KEY_CLICK_PARMAS");
        if (params != null) {
            String channel = intent.getStringExtra("KEY_FROM_CHANNEL");
            PushLog.log(TAG, ".handleClick channel=" + channel);
            PushMsgDispatcher.getInstance().dispatcherNotification(getApplicationContext(),
                    "ClickedNotificationMsgID", channel, new String(params));
        }
        finish();
    }
}
