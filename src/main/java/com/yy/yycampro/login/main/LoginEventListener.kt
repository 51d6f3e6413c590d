/*
 * Turns LoginHandler auth events into a plain callback. For each login event it logs the code, uid
 * and description, and tells ILoginService of a success when the uid isn't "0". It then passes
 * itself and the event to the callback. It never removes itself, so the callback gets the listener
 * in order to unregister it.
 */
package com.yy.yycampro.login.main

import com.yy.udbauth.AuthEvent
import com.yy.udbauth.AuthSDK
import com.yy.yycampro.baselib.api.login.ILoginService
import unnamed.AxisCenter
import unnamed.LogUtil

internal class LoginEventListener(
    private val callback: (LoginHandler.AuthEventListener, AuthEvent.LoginEvent) -> Unit
) : LoginHandler.AuthEventListener {
    override fun onAuthEvent(event: AuthEvent.AuthBaseEvent) {
        when (event) {
            is AuthEvent.LoginEvent -> {
                val errCode = event.errCode
                val uid = event.uid
                val desc = event.description
                LogUtil.appendAndLog(
                    StringBuilder("onLoginEvent ").append(errCode).append(", ").append(uid).append(", "),
                    desc,
                    "LoginUtils"
                )
                // A uid of "0" is treated as a failed login; on success the service gets
                // AuthSDK.getRealUid rather than the event's uid.
                if (event.uid != "0") {
                    AxisCenter.getService(ILoginService::class.java)?.loginSuccess(
                        AuthSDK.getRealUid(),
                        event.yyid,
                    )
                }
                callback(this, event)
            }
            else -> {}
        }
    }
}
