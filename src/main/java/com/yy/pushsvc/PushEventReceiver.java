/*
 * Receives the SDK's own third-party token broadcasts. While an account is bound (canAutoBind,
 * set by appBind and cleared by appUnbind) the account is bound again so the server learns the
 * new token.
 */
package com.yy.pushsvc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.report.PushTokenBindUid;
import com.yy.pushsvc.util.PushLog;

public class PushEventReceiver extends BroadcastReceiver {
    private static final String TAG = "PushEventReceiver";
    public static volatile boolean canAutoBind = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.log(TAG, ".onReceive canAutoBind=" + canAutoBind);
        if (!canAutoBind || intent.getByteArrayExtra("ThirdPartyToken") == null) return;
        TicketInfo info = PushMgr.getInstace().getTiecketInfo();
        if (info == null) return;
        PushTokenBindUid.getinstance().asyncSubmitFrom(context, info, new PushTokenBindUid.Callback() {
            @Override
            public void onFinish(int errCode, String errDesc, int expireSecs) {
                PushLog.log(TAG, "- autoBind#onFinish: " + errCode);
            }
        });
    }
}
