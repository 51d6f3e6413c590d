/*
 * Waits for the one login event that answers a given request. It matches events by their context
 * string and unregisters itself on the first match. It then reports the outcome to the callback as
 * a LoginResult.
 */
package com.yy.yycampro.login.main

import com.yy.udbauth.AuthEvent
import com.yy.udbauth.AuthSDK
import com.yy.yycampro.baselib.api.login.ILoginService
import tv.athena.klog.api.KLog
import unnamed.AxisCenter

internal class AccountLoginListener(
    private val context: String,
    private val callback: LoginActivityCallback
) : LoginHandler.AuthEventListener {
    override fun onAuthEvent(event: AuthEvent.AuthBaseEvent) {
        when (event) {
            is AuthEvent.LoginEvent -> {
                // Events for other requests are ignored, and the listener stays registered.
                if (event.context == context) {
                    // Removed before the callback runs, so each request is answered at most once.
                    LoginHandler.getInstance().removeOnLoginEvent(this)
                    KLog.i("YYAccountLoginUtils", "login result uid=${event.uid}, errCode=${event.errCode}")
                    // A uid of "0" means failure; a success also informs ILoginService with
                    // AuthSDK.getRealUid and the event's yyid before the callback runs.
                    if (event.uid != "0") {
                        AxisCenter.getService(ILoginService::class.java)?.loginSuccess(
                            AuthSDK.getRealUid(),
                            event.yyid
                        )
                        callback(LoginResultHolder.LoginResult(success = true))
                    } else {
                        callback(
                            LoginResultHolder.LoginResult(
                                success = false,
                                errorCode = event.errCode,
                                description = event.description
                            )
                        )
                    }
                }
            }
            else -> {}
        }
    }
}
