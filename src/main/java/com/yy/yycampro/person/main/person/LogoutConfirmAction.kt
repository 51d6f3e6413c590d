/*
 * Runs when logout is confirmed. It reports the confirm action, calls logout on the login service
 * if it exists, and reports the result, all synchronously. It then launches onLogout on the
 * activity's lifecycleScope and returns that Job, so the callback is cancelled if the activity is
 * destroyed.
 */
package com.yy.yycampro.person.main.person

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.LogoutCallback
import unnamed.MetricsReportUtils
import unnamed.ServiceAccessor

class LogoutConfirmAction(
    val activity: FragmentActivity,
    val logoutCallback: LogoutCallback,
) : () -> Job {
    override fun invoke(): Job {
        MetricsReportUtils.reportReturnCodeWithDefaults(
            code = 6,
            api = "user/logout/dialog_action",
            costTime = 0L,
            returnCode = null,
            extraInfo = hashMapOf("action" to "confirm")
        )
        ServiceAccessor.loginService?.logout()
        MetricsReportUtils.reportReturnCodeWithDefaults(
            code = 14,
            api = "user/logout/result",
            costTime = 0L,
            returnCode = null,
            extraInfo = null
        )
        return activity.lifecycleScope.launch {
            logoutCallback.onLogout()
        }
    }
}
