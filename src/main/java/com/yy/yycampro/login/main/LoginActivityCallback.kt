/*
 * Callbacks of the login screens, chosen by kind. Kind 0 observes the login state: the
 * "destroy_login_act" value left by a successful login closes the login screen. Kind 1 hands a YY
 * account login result to YYLoginActivity on the main thread. Kind 3 takes the
 * area code picked in AreaCodePickerDialog as the phone prefix and allowed number lengths.
 */
package com.yy.yycampro.login.main

import android.app.Activity
import tv.athena.klog.api.KLog

class LoginActivityCallback(private val activity: Activity, private val kind: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        if (kind == 1) {
            val result = value as? LoginResultHolder.LoginResult ?: return
            (activity as? YYLoginActivity)?.let { it.runOnUiThread { it.onLoginResult(result) } }
            return
        }
        val loginActivity = activity as? LoginActivity ?: return
        when (kind) {
            0 -> if (value == "destroy_login_act") {
                KLog.i("LoginActivity", "login done, close login screen")
                loginActivity.finishIfNotDestroyed()
            }
            3 -> (value as? AreaCodePickerDialog.AreaCodeItem)?.let { item ->
                loginActivity.countryCode = item.udbCode
                loginActivity.phoneList = item.numberLengths
            }
        }
    }
}
