/*
 * Drives the screen for linking to a PC live session over the local network, where the
 * controller's isFindMode flow switches between QR-code scanning and searching for PCs. onResume
 * and onPause start and stop whichever mode is current. onViewCreated starts collectors that tint
 * the row views while scanning and swap the wifi group for the inflated find-list stub. Other
 * collectors fill the adapter with found PCs, show a retry link on link failures and set the list
 * title from the find state. Every collector reaches the views through the nullable binding and
 * the cached stub view.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.yycampro.baselib.framework.webview.WebViewFullScreenDialogFragment
import com.yy.yycampro.baselib.framework.webview.WebViewHeightDialogFragment
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.FragmentPcLiveWifiBinding
import com.yy.yycampro.home.main.ui.startway.StartModeChooseViewModel
import com.yy.yycampro.home.main.ui.startway.pc.findlist.FindListAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.BaseFragment
import unnamed.ClickBinder
import unnamed.FindListItemData
import unnamed.PaddingInsetsListener
import unnamed.ServerUrls2

class PcLiveWifiFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so every access goes through a safe call
     * and becomes a no-op while no view exists.
     */
    var binding: FragmentPcLiveWifiBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPcLiveWifiBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, collectors that are still running see a null binding and skip their UI
        // updates instead of touching a destroyed hierarchy.
        binding = null
        inflatedView = null
        findListAdapter = null
    }

    override fun onPause() {
        super.onPause()
        KLog.i(logTag, "onPause: ")
        // The current mode decides what is stopped: find mode stops the PC search through the
        // controller, any other state stops QR scanning.
        val inFind = viewModel.repo.pcLiveController.isFindMode.value
        if (inFind) {
            viewModel.repo.pcLiveController.stopFindPc()
        } else {
            viewModel.stopScanQR()
        }
    }

    override fun onResume() {
        super.onResume()
        KLog.i(logTag, "onResume:  ")
        // Mirrors onPause by restarting the PC search or the QR scan, whichever mode is current.
        val inFind = viewModel.repo.pcLiveController.isFindMode.value
        if (inFind) {
            viewModel.startFindPc()
        } else {
            viewModel.startScanQR()
        }
    }

    override fun onStart() {
        super.onStart()
        binding?.let {
            // Attached in onStart, after the view exists, so contentLayout receives window insets
            // through PaddingInsetsListener.
            ViewCompat.setOnApplyWindowInsetsListener(
                it.contentLayout,
                PaddingInsetsListener(9)
            )
        }
    }


    /**
     * Caches the view returned by inflating the stub, so repeated getInflatedView calls reuse the
     * same view instead of inflating again.
     */
    private var inflatedView: View? = null

    // Inflates the find-list stub on first use; null while the binding is gone.
    fun getInflatedView(): View? {
        if (inflatedView == null) {
            inflatedView = binding?.stubView?.inflate()
        }
        return inflatedView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewLifecycleOwner.lifecycleScope.launch {
            // Each emission sets all four row views to one of two color resources, depending on
            // whether QR scanning is active.
            viewModel.repo.isInQRScan.collect {
                if (it) {
                    binding?.apply {
                        rowViewFour.setBackgroundResource(R.color.color_85201D1D)
                        rowViewOne.setBackgroundResource(R.color.color_85201D1D)
                        rowViewTwo.setBackgroundResource(R.color.color_85201D1D)
                        rowViewThree.setBackgroundResource(R.color.color_85201D1D)
                    }
                } else {
                    binding?.apply {
                        rowViewFour.setBackgroundResource(R.color.color_FF201D1D)
                        rowViewOne.setBackgroundResource(R.color.color_FF201D1D)
                        rowViewTwo.setBackgroundResource(R.color.color_FF201D1D)
                        rowViewThree.setBackgroundResource(R.color.color_FF201D1D)
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // A true value shows find mode: the wifi group becomes invisible and the inflated list
            // becomes visible. The status text then switches back to QR scanning, and the wifi
            // name text restarts the PC link.
            viewModel.repo.pcLiveController.isFindMode.collect {
                if (it) {
                    KLog.i(logTag, "switchToFind: ")
                    binding?.wifiGroup?.visibility = View.INVISIBLE
                    this@PcLiveWifiFragment.getInflatedView()?.visibility = View.VISIBLE
                    binding?.wifiStatusText?.text = getString(R.string.s_pc_live_wifi_scan_qr_code)
                    binding?.wifiStatusText?.setOnClickListener {
                        viewModel.startScanQR()
                    }
                    binding?.wifiNameText?.visibility = View.VISIBLE
                    binding?.let { currentBinding ->
                        ClickBinder.bind(currentBinding.wifiNameText) {
                            // Searches again on IO in the view model's scope, linking on its own
                            // to the PC chosen last time when it shows up.
                            viewModel.viewModelScope.launch(Dispatchers.IO) {
                                viewModel.repo.pcLiveController.startFindPc(true)
                            }
                        }
                    }

                    // Entering find mode always stops QR scanning, so the two modes never run
                    // together from this path.
                    viewModel.stopScanQR()

                    // Until results arrive, the list is hidden and the loading layout shown; the
                    // findPcList collector flips these two views.
                    this@PcLiveWifiFragment.getInflatedView()?.findViewById<View>(R.id.listGroup)?.visibility = View.GONE
                    this@PcLiveWifiFragment.getInflatedView()?.findViewById<View>(R.id.loadingLayout)?.visibility = View.VISIBLE

                } else {
                    KLog.i(logTag, "switchToScan: ")
                    binding?.wifiGroup?.visibility = View.VISIBLE
                    this@PcLiveWifiFragment.getInflatedView()?.visibility = View.INVISIBLE
                    binding?.wifiStatusText?.text = getString(R.string.s_pc_live_wifi_not_connected_in_local_area_networks)
                    // In scan mode the same status text starts the PC search instead, so tapping
                    // it toggles between the two modes.
                    binding?.wifiStatusText?.setOnClickListener {
                        viewModel.startFindPc()
                    }
                    binding?.wifiNameText?.visibility = View.INVISIBLE
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.Main) {
                viewModel.repo.pcLiveController.findPcListFlow
                    .map { list -> list.map { FindListItemData(it.key, it.ips.orEmpty()) } }
                    .collect { findList ->
                        KLog.i(logTag, "onViewCreated: collect findPcList=${findList.size}")
                        // An empty list shows the loading layout, and any non-empty list shows the
                        // list group in its place.
                        if (findList.isEmpty()) {
                            this@PcLiveWifiFragment.getInflatedView()?.let { inflated ->
                                inflated.findViewById<View>(R.id.listGroup)?.visibility = View.GONE
                                inflated.findViewById<View>(R.id.loadingLayout)?.visibility = View.VISIBLE
                            }
                        } else {
                            this@PcLiveWifiFragment.getInflatedView()?.let { inflated ->
                                inflated.findViewById<View>(R.id.listGroup)?.visibility = View.VISIBLE
                                inflated.findViewById<View>(R.id.loadingLayout)?.visibility = View.GONE
                                // The adapter, the RecyclerView setup and the retry binding are
                                // created only once, on the first non-empty list. Later emissions
                                // just refill the items.
                                if (findListAdapter == null) {
                                    findListAdapter = FindListAdapter(viewModel.viewModelScope, false).also {
                                        // The tapped PC becomes the selection and is linked
                                        // over Wi-Fi with the addresses it was found at.
                                        it.onItemClick = { item ->
                                            val controller = viewModel.repo.pcLiveController
                                            KLog.i(logTag, "click item ip:${item.ip}, key:${item.devicesName}")
                                            controller.findPcListFlow.value.firstOrNull { pc -> pc.key == item.devicesName }?.let { pc ->
                                                controller.updateCurSelectedFindPc(pc)
                                                controller.linkCurSelectedFindPc()
                                            }
                                        }
                                    }
                                    this@PcLiveWifiFragment.getInflatedView()?.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                                        adapter = findListAdapter
                                        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                                    }
                                    this@PcLiveWifiFragment.getInflatedView()?.findViewById<TextView>(R.id.retryText)?.let { retryText ->
                                        ClickBinder.bind(retryText) {
                                            viewModel.startFindPc()
                                        }
                                    }
                                }
                                // Each emission replaces the items wholesale and refreshes every
                                // row. For example, a list of 3 followed by a list of 2 leaves
                                // exactly 2 items.
                                findListAdapter?.apply {
                                    items.clear()
                                    items.addAll(findList)
                                    notifyDataSetChanged()
                                }
                            }
                        }
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            withContext(Dispatchers.Main.immediate) {
                viewModel.getPcLink().linkState.collect { state ->
                    val succ = state is GetQrCodeFail || state is GetIpPortFail || state is TcpConnectAndLinkFail || state is ParamError
                    this@PcLiveWifiFragment.getInflatedView()?.findViewById<View>(R.id.retryText)?.visibility = if (succ) View.VISIBLE else View.GONE
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.getPcLink().findPcState.collect {
                // FindTimeoutOrEmpty sets the zero-PCs title, and any other find state sets the
                // prompt to open the PC software.
                this@PcLiveWifiFragment.getInflatedView()?.findViewById<TextView>(R.id.titleText)?.text = if (it == FindPcState.FindTimeoutOrEmpty) {
                    getString(R.string.s_pc_live_find_num_pc_live_zero)
                } else {
                    getString(R.string.s_open_find_pc_live_software)
                }
            }
        }

        binding?.let {
            // Tapping the wifi icon always opens the full-screen help variant.
            ClickBinder.bind(it.wifiIcon) {
                showHelpDialog(false)
            }
        }

    }


    var findListAdapter: FindListAdapter? = null
    val logTag = "PcLiveWifiFragment"
    /**
     * Obtained from this fragment's ViewModelProvider on first access, so each fragment instance
     * has its own view model, cleared when the fragment is destroyed.
     */
    val viewModel by lazy { ViewModelProvider(this).get(StartModeChooseViewModel::class.java) }

    /**
     * useHeightDialog chooses between the height dialog with pcLiveWifiHelpUrl and the full-screen
     * dialog with pcLiveHelpUrl. Without an attached activity, no dialog is shown.
     */
    fun showHelpDialog(useHeightDialog: Boolean) {
        activity?.supportFragmentManager?.let {
            if (useHeightDialog) {
                WebViewHeightDialogFragment.getInstance(
                    ServerUrls2.instance.computerTutorialUrl,
                    75,
                    1
                ).show(it, "pcLiveWifiHelp")
            } else {
                WebViewFullScreenDialogFragment.getInstance(
                    ServerUrls2.instance.helpsUrl,
                    0,
                    com.yy.yycampro.baselib.R.style.AgeNotEnoughDialogTheme,
                    false,
                    false,
                    null
                ).show(it, "pcLiveHelp")
            }
        }
    }

}
