/*
 * Waits 200 ms, asks the login service, if one is returned, to log in with the activity, runs the
 * optional callback, then finishes the activity. Cancelling the calling coroutine during the delay
 * stops all of it.
 */
package com.yy.yycampro.person.main.person

import androidx.fragment.app.FragmentActivity
import com.yy.yycampro.baselib.api.login.ILoginService
import kotlinx.coroutines.delay
import unnamed.ServiceAccessor

internal suspend fun logoutAfterDelay(activity: FragmentActivity, onLogout: (() -> Unit)?) {
    delay(200L)
    val loginService: ILoginService? = ServiceAccessor.getLoginService()
    loginService?.login(activity)
    onLogout?.let {
        it()
    }
    activity.finish()
}
