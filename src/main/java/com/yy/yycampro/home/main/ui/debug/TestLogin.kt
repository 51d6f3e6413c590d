/*
 * Fetches a login service with Axis.b and, when it is not null, logs in from the hosting activity.
 * It then logs the result, which is null without a service.
 */
package com.yy.yycampro.home.main.ui.debug

import com.yy.yycampro.baselib.api.login.ILoginService
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

suspend fun DebugViewFragment.testLogin() {
    val loginService = Axis.b(ILoginService::class.java)
    val result = loginService?.login(requireActivity())
    KLog.i("DevTestDialogFragment", "testLogin result = $result")
}
