/*
 * Stand-in for the Huawei push service base: the SDK would call these on push events; the stand-in
 * delivers none.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void onTokenError(Exception e) {
    }
}
