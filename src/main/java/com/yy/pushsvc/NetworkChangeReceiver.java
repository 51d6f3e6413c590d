/*
 * Passes connectivity changes to PushMgr, which registers the push token again once the network
 * is back.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushMgr.getInstace().onNetworkChage(context);
    }
}
