/*
 * Repaints the mask views and the right container whenever the scan-device switch state changes.
 * Scan mode uses bg_switch_scan_on, and any other state uses bg_pure_gray.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import android.view.View
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentNewRtmpLiveBinding
import com.yy.yycampro.home.main.ui.startway.StartModeRepo

/**
 * 收集 isSwitchScanDevice，按扫码模式切换遮罩 View 的背景
 */
internal class ScanMaskCollector(
    private val maskIds: IntArray,
    private val fragment: NewRtmpLiveFragment,
    private val view: View
) {

    suspend fun start() {
        // collect suspends for as long as the calling coroutine runs, so start must be launched in
        // a scope. Mask ids missing from the view are skipped, and rightContainer is painted only
        // when binding is a FragmentNewRtmpLiveBinding.
        StartModeRepo.holder.getInstance().isInQRScan.collect { scanMode ->
            val bgRes = if (scanMode) R.color.bg_switch_scan_on else R.color.bg_pure_gray
            // 遮罩 View
            maskIds.forEach { view.findViewById<View>(it)?.setBackgroundResource(bgRes) }
            (fragment.binding as? FragmentNewRtmpLiveBinding)?.apply {
                rightContainer.setBackgroundResource(bgRes)
            }
        }
    }
}
