/*
 * Hosts a web page for USB PC live streaming and ties the USB link to this fragment's lifecycle.
 * Both view models come from the parent fragment, so their state is shared with it. Resume starts
 * the USB link unless a link is already connected or connecting, or the disconnect button was
 * clicked within the last 500 ms. Pause stops the link attempt, except when it is connected or
 * connecting.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.yy.yycampro.baselib.framework.webview.WebViewFragment
import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeChooseViewModel
import tv.athena.klog.api.KLog
import unnamed.DisconnectClickRecord
import unnamed.ServerUrls2

class PcLiveUSBFragment : WebViewFragment() {

    // Shared with the hosting fragment
    private val startMethodViewModel by lazy {
        requireParentFragment().viewModels<StartModeChooseViewModel>().value
    }

    companion object {
        const val DEFAULT_MODE = 0
    }

    /**
     * Parent-scoped like the view model above; its timestamp holds the last disconnect click time
     * that onResume compares against.
     */
    private val pcLiveViewModel by lazy {
        requireParentFragment().viewModels<DisconnectClickRecord>().value
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getWebView()?.setBackgroundResource(R.color.bg_page)

        getWebView()?.loadUrl(ServerUrls2.instance.computerUsbTutorialUrl)
    }

    override fun onResume() {
        super.onResume()
        KLog.i("PcLiveUSBFragment", "onResume: ")
        // An existing or pending link is left alone, so returning to this page never restarts it.
        if (startMethodViewModel.getPcLiveStateFlow().value == PCLiveState.Connected ||
            startMethodViewModel.getPcLiveStateFlow().value == PCLiveState.Connecting
        ) {
            return
        }

        // Skip auto-connecting right after the disconnect button was clicked
        if (System.currentTimeMillis() - pcLiveViewModel.timestamp > 500) {
            KLog.i("PcLiveUSBFragment", "onResume: 开始usb连接")
            startMethodViewModel.startPcUSBLink()
        } else {
            // For example, a click recorded at 10,000 ms and a resume at 10,300 ms give a gap of
            // 300, so no link is started.
            KLog.i("PcLiveUSBFragment", "onResume: 刚点击断开按钮，不开始usb连接")
        }
    }

    override fun onPause() {
        super.onPause()
        KLog.i("PcLiveUSBFragment", "onPause: ")
        // Only idle attempts are stopped here, so leaving the page keeps a live or pending link
        // running.
        if (startMethodViewModel.getPcLiveStateFlow().value == PCLiveState.Connected ||
            startMethodViewModel.getPcLiveStateFlow().value == PCLiveState.Connecting
        ) {
            return
        }
        KLog.i("PcLiveUSBFragment", "onPause: 停止usb连接")
        startMethodViewModel.stopPcLink()
    }
}
