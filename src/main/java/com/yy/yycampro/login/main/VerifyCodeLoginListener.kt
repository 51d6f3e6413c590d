/*
 * Turns login events from the SMS code screen into reports and UI calls. It stores the
 * LoginHandler listener on the activity and reports the verify result before the login result. It
 * then launches the matching activity method on the main coroutine scope, so those methods run
 * there whichever thread delivers the event.
 */
package com.yy.yycampro.login.main

import com.yy.udbauth.AuthEvent
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.CoroutineScopes

internal class VerifyCodeLoginListener(
    private val activity: VerifyCodeActivity
) : (LoginHandler.AuthEventListener, AuthEvent.LoginEvent) -> Unit {
    override fun invoke(loginHandlerAuthEventListener: LoginHandler.AuthEventListener, event: AuthEvent.LoginEvent) {
        KLog.i("VerifyCodeActivity", "initLoginListener registerLoginListener: ${event.uid}, ${event.errCode}")
        activity.loginListener = loginHandlerAuthEventListener
        if (event.uid != "0") {
            // On success the listener is removed, so later login events no longer reach this
            // activity; on failure it stays registered and still hears a retried code.
            LoginHandler.getInstance().removeOnLoginEvent(loginHandlerAuthEventListener)
            // Verify is reported before login because reportLoginResult may reset the start time
            // that both costs are measured from.
            LoginReporter.reportSmsVerifyResult(0, true)
            LoginReporter.reportLoginResult(0, true)
            CoroutineScopes.mainScope.launch {
                activity.onVerifySuccess()
            }
        } else {
            LoginReporter.reportSmsVerifyResult(event.errCode, false)
            LoginReporter.reportLoginResult(event.errCode, false)
            // Code 1000012 goes to onVerifyFail; 1000013, 1000014 and every other code go to
            // onVerifyCodeInvalidate with the code.
            when (event.errCode) {
                1000012 -> {
                    CoroutineScopes.mainScope.launch {
                        activity.onVerifyFail()
                    }
                }
                1000013, 1000014 -> {
                    CoroutineScopes.mainScope.launch {
                        activity.onVerifyCodeInvalidate(event.errCode)
                    }
                }
                else -> {
                    CoroutineScopes.mainScope.launch {
                        activity.onVerifyCodeInvalidate(event.errCode)
                    }
                }
            }
        }
    }
}
