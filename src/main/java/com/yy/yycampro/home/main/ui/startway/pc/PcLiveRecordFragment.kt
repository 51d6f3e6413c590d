/*
 * The PC page shown while the start way streams the screen recording (start-live type 1). It shows
 * the how-to-connect layout; while the page is resumed it scans for the PC's QR code through the
 * recording, and leaving the page stops a scan that has not yet linked.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yy.yycampro.home.databinding.FragmentPcLiveReocrdBinding
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeChooseViewModel
import tv.athena.klog.api.KLog
import unnamed.BaseFragment
import unnamed.DispatchingThunk

class PcLiveRecordFragment : BaseFragment() {

    private var binding: FragmentPcLiveReocrdBinding? = null

    /** Scoped to the parent fragment, so it is the chooser's shared view model. */
    private val state by lazy { DispatchingThunk(this, 2).invoke() as StartModeChooseViewModel }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentPcLiveReocrdBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onResume() {
        super.onResume()
        KLog.i(TAG, "onResume: 开始录屏扫码")
        state.getPcLink().startRecordScanQR(null)
    }

    override fun onPause() {
        super.onPause()
        val liveState = state.getPcLiveStateFlow().value
        if (liveState == PCLiveState.Connected || liveState == PCLiveState.Connecting) {
            return
        }
        KLog.i(TAG, "onPause: 停止录屏扫码")
        state.getPcLink().stopRecordScanQR()
    }

    companion object {
        private const val TAG = "PcLiveRecordFragment"
    }
}
