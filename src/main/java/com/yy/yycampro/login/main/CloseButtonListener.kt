/*
 * Back button of the login screen: the login attempt counts as cancelled and the screen closes.
 */
package com.yy.yycampro.login.main

import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog

internal class CloseButtonListener(private val activity: LoginActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        KLog.i("LoginActivity", "back click")
        activity.lifecycleScope.launch { activity.cancelLoginAndFinish() }
    }
}
