/*
 * Stand-in for the Xiaomi push client: no Xiaomi push service on this device, so registration
 * yields no id and channel subscription is unsupported.
 */
package com.xiaomi.mipush.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static String getRegId(Context context) {
        return null;
    }

    public static boolean checkSubscribeChannelSupport(Context context) {
        return false;
    }

    public static void requestSubscribeChannel(Activity activity, ArrayList<String> channelIds,
                                               SubscribeRemindManager.Callback callback) {
        callback.onResult(-1, null);
    }
}
