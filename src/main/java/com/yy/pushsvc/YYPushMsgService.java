/*
 * Base of the app's service for notification clicks (OptionConfig.setClickFromSvc): a start
 * intent with MsgID, payload and ChannelType is one click. The click is recorded as a clicked
 * message before onNotificationClicked runs.
 */
package com.yy.pushsvc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.yy.pushsvc.util.PushLog;

public class YYPushMsgService extends Service {
    private static final String TAG = "YYPushMsgService";
    /** Message state of a clicked notification in the SDK's database. */
    private static final long STATE_CLICKED = 4L;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra("MsgID")) {
            PushDBHelper.getInstance(this).addMsgState(intent.getLongExtra("MsgID", 0L), STATE_CLICKED);
            onNotificationClicked(intent.getLongExtra("MsgID", 0L), intent.getByteArrayExtra("payload"),
                    this, intent.getIntExtra("ChannelType", 0));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNotificationClicked(long msgId, byte[] payload, Context context, int channel) {
        PushLog.log(TAG, ".onNotificationClicked msgId=" + msgId + ", channel=" + channel);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
