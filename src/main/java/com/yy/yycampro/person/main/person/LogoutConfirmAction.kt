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
            eventId = 6,
            tag = "user/logout/dialog_action",
            duration = 0L,
            customDuration = null,
            extrasJson = hashMapOf("action" to "confirm")
        )
        ServiceAccessor.loginService?.logout()
        MetricsReportUtils.reportReturnCodeWithDefaults(
            eventId = 14,
            tag = "user/logout/result",
            duration = 0L,
            customDuration = null,
            extrasJson = null
        )
        return activity.lifecycleScope.launch {
            logoutCallback.onLogout()
        }
    }
}
