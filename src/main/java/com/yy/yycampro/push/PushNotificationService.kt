/*
 * Opens the app from a tapped push notification: the home activity is started (or brought to the
 * front) with the push payload as the "push_payload" text extra, for the home screen to act on.
 */
package com.yy.yycampro.push

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import tv.athena.klog.api.KLog

object PushNotificationService {

    const val EXTRA_PUSH_PAYLOAD = "push_payload"

    fun openHomeFromPush(context: Context, component: ComponentName, payload: ByteArray) {
        val intent = Intent().setComponent(component)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra(EXTRA_PUSH_PAYLOAD, String(payload))
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            KLog.e("PushNotificationService", "openHomeFromPush failed", e)
        }
    }
}
