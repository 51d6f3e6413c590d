/*
 * Handles a notification click relayed by the vivo push channel. It reads msgid, pushid and
 * payload from the launching intent as raw strings, puts them in a HashMap and passes the map to
 * PushMsgDispatcher with the channel name vivo, then finishes. Unlike the other channels there is
 * no process check and no number parsing, so an absent extra goes into the map as null.
 */
package com.yy.pushsvc.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.HashMap;

import unnamed.CommonHelpers;

/**
 * message wil delivery here first when use vivo push.
 */

public class PushVivoActivity extends Activity {
    private static final String TAG = "PushVivoActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 获取被点击的消息内容
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        final String msgid = getIntent().getStringExtra("msgid");
        final String pushid = intent.getStringExtra("pushid");
        final String payload = intent.getStringExtra("payload");

        PushLog.log(TAG, CommonHelpers.concatFive(".onCreate: msgid=", msgid,
                ",\npushid=", pushid,
                ",\n"));

        try {
            HashMap<String, String> map = new HashMap<String, String>() {
                {
                    put("msgid", msgid);
                    put("pushid", pushid);
                    put("payload", payload);
                }
            };
            PushMsgDispatcher.getInstance().dispatcherNotification(this, "ClickedNotificationMsgID", "vivo", map);
        } catch (Exception e) {
            PushLog.log(TAG, ".onNotificationMessageClicked unmarshall failed: " +
                    StringUtil.exception2String(e));
        } finally {
            // Runs whether dispatch succeeds or throws, so the activity closes whenever the intent
            // has been read.
            finish();
        }
    }
}
