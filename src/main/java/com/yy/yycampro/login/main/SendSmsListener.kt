/*
 * Waits for the answer to the SMS code request of the login screen. When the code was sent, the
 * code entry screen opens for the phone number; otherwise the server's reason is shown. The send
 * outcome is reported either way.
 */
package com.yy.yycampro.login.main

import android.content.Intent
import com.yy.udbauth.AuthEvent
import com.yy.yycampro.baselib.utils.ext.showMessage
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes

class SendSmsListener(private val activity: LoginActivity) : LoginHandler.AuthEventListener {

    init {
        activity.loginReceiver = this
    }

    override fun onAuthEvent(event: AuthEvent.AuthBaseEvent) {
        if (event !is AuthEvent.SendSmsEvent) return
        KLog.i("LoginActivity", "SendSmsEvent errCode=${event.errCode}")
        val sent = event.errCode == 0
        LoginReporter.reportSmsSendResult("send", event.description ?: "", event.errCode, sent)
        CoroutineScopes.mainScope.launch {
            if (activity.isFinishing || activity.isDestroyed) return@launch
            if (sent) {
                LoginReporter.smsCodeTime = android.os.SystemClock.elapsedRealtime()
                activity.startActivity(
                    Intent(activity, VerifyCodeActivity::class.java).putExtra("extra_phone", activity.phoneNumber)
                )
            } else {
                showMessage(event.description, false)
            }
        }
    }
}
