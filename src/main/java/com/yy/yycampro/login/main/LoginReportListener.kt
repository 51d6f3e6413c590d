/*
 * Reports login results that arrive as auth events for attempts started on the login screens
 * (third-party and one-key logins; SMS logins report from their own screen).
 */
package com.yy.yycampro.login.main

import com.yy.udbauth.AuthEvent

internal class LoginReportListener : LoginHandler.AuthEventListener {
    override fun onAuthEvent(event: AuthEvent.AuthBaseEvent) {
        if (event is AuthEvent.LoginEvent && event.context?.startsWith("ThirdPartyLogin_") == true) {
            LoginReporter.reportLoginResult(event.errCode, event.uid != "0")
        }
    }
}
