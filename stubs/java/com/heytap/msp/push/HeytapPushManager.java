/*
 * Stand-in for the Oppo push manager: push is not supported on this device; registering reports an error.
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        callback.onError(-1, "Oppo push service not available", context.getPackageName(), null);
    }

    public static void requestNotificationPermission() {
    }
}
