/*
 * Stand-in for the Honor push service base: the SDK would call these on push events; the stand-in
 * delivers none.
 */
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }

    public void onNewToken(String token) {
    }
}
