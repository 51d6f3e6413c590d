/*
 * Handles a tap on the login entry: nothing happens without a login service, a logged-in user just
 * closes the panel, and otherwise the fragment's loginAndDismiss runs in a coroutine on the fragment's
 * lifecycle scope.
 */
package com.yy.yycampro.home.main.ui.startway

import android.view.View
import com.yy.yycampro.baselib.api.login.ILoginService
import kotlinx.coroutines.launch
import unnamed.AxisCenter
import unnamed.FragmentScopeHelper

class LoginClickListener(private val fragment: StartModeChooseFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // 判断是否已经登录
        val loginService = AxisCenter.getService(ILoginService::class.java) ?: return
        if (loginService.isLogin()) {
            // 已经登录，直接关闭面板
            fragment.dismissAllowingStateLoss()
        } else {
            // 点击去登录，开始登录
            FragmentScopeHelper.getLifecycleScope(fragment).launch {
                fragment.loginAndDismiss(loginService)
            }
        }
    }
}
