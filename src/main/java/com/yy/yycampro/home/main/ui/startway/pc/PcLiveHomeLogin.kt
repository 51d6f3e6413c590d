/*
 * Starts a login for the fragment's activity and returns quietly if the fragment is detached or no
 * login service is registered.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import com.yy.yycampro.baselib.api.login.ILoginService
import unnamed.AxisCenter

fun PcLiveHomeFragment.loginIfAttached() {
    val activity = this.activity ?: return
    val loginService = AxisCenter.serviceLookup.getService(ILoginService::class.java)
    loginService?.login(activity)
}
