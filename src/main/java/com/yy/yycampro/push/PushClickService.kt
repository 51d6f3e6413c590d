/*
 * Handles taps on push notifications: after the base handling, a click with a payload is passed on
 * the main scope to PushNotificationService together with a component for the home activity;
 * clicks without a payload are logged and dropped.
 */
package com.yy.yycampro.push

import android.content.ComponentName
import android.content.Context
import com.yy.pushsvc.YYPushMsgService
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes

class PushClickService : YYPushMsgService() {
    class PushClickHolder
    override fun onNotificationClicked(msgId: Long, payload: ByteArray?, context: Context?, channel: Int) {
        super.onNotificationClicked(msgId, payload, context, channel)
        KLog.d("PushClickService", "onNotificationClicked msgid=" + msgId)
        if (payload == null) {
            KLog.e("PushClickService", "onNotificationClicked payload is null")
            return
        }
        // Built from a class-name string, so a renamed or moved home activity is not caught at
        // compile time.
        val component = ComponentName(this, "com.yy.yycampro.home.main.HomeActivity")

        CoroutineScopes.mainScope.launch {
            PushNotificationService.openHomeFromPush(
                    this@PushClickService,
                    component,
                    payload
            )
        }
    }
}
