/*
 * Stand-in for the Vivo push receiver base: the SDK would call these on push events; the stand-in
 * delivers none.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.subscribedialog.ChannelOperation;

import java.util.List;

public class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }

    public void onSubscribeDialogResult(int operateResult, List<ChannelOperation> channelOperations) {
    }
}
