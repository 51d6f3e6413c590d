/*
 * Stand-in for the Vivo push client: no Vivo push service on this device, so no id is issued and
 * the subscription dialog is unsupported.
 */
package com.vivo.push;

import android.app.Activity;
import android.content.Context;

import com.vivo.push.listener.IPushSubscribeDialogCallback;
import com.vivo.push.util.VivoPushException;

import java.util.List;

public class PushClient {
    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    public void initialize() throws VivoPushException {
    }

    public void initialize(PushConfig config) throws VivoPushException {
    }

    public String getRegId() {
        return null;
    }

    public boolean isPushSupport(int feature) {
        return false;
    }

    public void checkCanShowSubscribeDialog(Context context, List<String> channelIds, IPushSubscribeDialogCallback callback) {
        callback.onDialogResult(-1, "Vivo push service not available", null);
    }

    public void showSubscribeDialog(Activity activity, List<String> channelIds, IPushSubscribeDialogCallback callback) {
        callback.onDialogResult(-1, "Vivo push service not available", null);
    }
}
