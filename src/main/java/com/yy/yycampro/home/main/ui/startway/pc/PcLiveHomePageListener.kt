/*
 * Reacts to page changes in the PC live pager. It reports the chosen mode, sends a user who is not
 * logged in to login when the USB page (position 1) is picked, and records the tab in the home
 * fragment's state. On the QR page (position 0), with no link connected or connecting, it starts
 * PC discovery or QR scanning, depending on the automatic easy-link setting.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import androidx.viewpager2.widget.ViewPager2
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.AxisCenter
import unnamed.CoroutineScopes
import unnamed.MetricsReportUtils

class PcLiveHomePageListener(val homeFragment: PcLiveHomeFragment) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        KLog.i("PcLiveHomeFragment", "onPageSelected: $position, tabChangeTimes=${homeFragment.currentTab}")

        MetricsReportUtils.reportReturnCode(
            6,
            "lout/pc/mode/select",
            0L,
            null,
            hashMapOf("mode" to if (position == 1) "usb" else "qrCode")
        )

        // currentTab holds the previous callback's position plus one, so after page 0 it is 1, and
        // it stays 0 only if nothing has raised it yet.
        if (position == 1 && homeFragment.currentTab > 0) {
            val loginService = AxisCenter.lookup.getService(ILoginService::class.java)
            if (loginService?.isLogin() != true) {
                KLog.i("PcLiveHomeFragment", "onPageSelected: 还未登陆，跳转登录")
                CoroutineScopes.mainScope.launch {
                    homeFragment.loginIfAttached()
                }
            }
        }
        homeFragment.currentTab = position
        homeFragment.state.setPcLiveCurTabIndexIn(position)

        if (position == 0 && homeFragment.state.getPcLiveStateFlow().value != PCLiveState.Connected && homeFragment.state.getPcLiveStateFlow().value != PCLiveState.Connecting) {
            val autoLink = StartModeRepo
                .getInstance()
                .pcLiveController.isEasyLinkAutomatic.value
            if (autoLink) {
                homeFragment.state.startFindPc()
            } else {
                homeFragment.state.startScanQR()
            }
        }

        // After this, currentTab equals position + 1, for example 2 after the USB page, which the
        // next call's > 0 check reads.
        homeFragment.currentTab++
    }

}
