/*
 * Fragment for the NDI output switch and its status panel. onViewCreated loads the tutorial page
 * into frame_layout, makes firstImage an on/off switch (DispatchFunction kind 13: signed in and
 * with the microphone allowed, a tap updates both the view and NdiOutputConnection), sets its
 * starting selection from the connection's enabled flag, and then
 * follows StartModeRepo's ndiLiveState while the view exists. updateNdiState shows the running or
 * not-started look only while the switch is selected. onStart pads the layouts for system bars.
 */
package com.yy.yycampro.home.main.ui.startway.ndi

import android.os.Bundle
import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.yy.yycampro.baselib.framework.webview.WebViewFragment
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.StartFragmentModeNdiBinding
import com.yy.yycampro.home.main.ui.startway.NDILiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo

import kotlinx.coroutines.launch

import unnamed.BindingFragment
import unnamed.DispatchFunction
import unnamed.MetricsReportUtils
import unnamed.UrlConfigHolder

class StartModeNdiFragment : BindingFragment<StartFragmentModeNdiBinding>(R.layout.start_fragment_mode_ndi) {
    fun updateNdiState(state: NDILiveState) {
        if (binding == null) {
            return
        }
        // An unselected switch always hides the panel, whatever the state, so live-state updates
        // cannot show it while NDI is off.
        if (!binding!!.firstImage.isSelected) {
            binding?.innerLayout?.visibility = View.GONE
            return
        }
        // 修改按钮状态
        if (state == NDILiveState.Connected) {
            binding?.innerLayout?.visibility = View.VISIBLE
            binding?.rippleView?.visibility = View.GONE
            binding?.secondImage?.setImageResource(2131231501)
            binding?.firstText?.text = getString(R.string.ndi_running)
            binding?.secondText?.visibility = View.GONE
        } else {
            binding?.innerLayout?.visibility = View.VISIBLE
            binding?.rippleView?.visibility = View.VISIBLE
            binding?.secondImage?.setImageResource(2131231502)
            binding?.firstText?.text = getString(R.string.ndi_not_start)
            binding?.secondText?.visibility = View.VISIBLE
        }
    }

    fun onNdiSwitchChanged(select: Boolean) {
        if (select) {
            binding?.frameLayout?.visibility = View.GONE
            // Shows the repository's current state at once instead of waiting for the next update.
            updateNdiState(StartModeRepo.holder.instance.ndiLiveState.value)
        } else {
            updateNdiState(NDILiveState.Init)
            binding?.frameLayout?.visibility = View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()

        binding?.let {
            // bodyLayout takes only the top bar inset and containerLayout only the bottom one,
            // keeping their other padding; the insets are returned, not consumed, so other views
            // still receive them.
            ViewCompat.setOnApplyWindowInsetsListener(it.bodyLayout) { v, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(v.paddingLeft, bars.top, v.paddingRight, v.paddingBottom)
                insets
            }
        }

        binding?.containerLayout?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it) { v, insets ->
                val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bars.bottom)
                insets
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs on every view creation; commitAllowingStateLoss lets the commit go ahead even after
        // state is saved.
        childFragmentManager.beginTransaction().replace(
            R.id.frame_layout,
            WebViewFragment.getInstance(UrlConfigHolder.instance.ndiTutorialUrl, 0)
        ).commitAllowingStateLoss()

        // The view is updated before the connection, which then applies, reports and persists the
        // new value.
        binding?.firstImage?.setOnClickListener { DispatchFunction(this, 13).invoke(it) }
        binding?.firstImage?.isSelected = NdiOutputConnection.getInstance().enabled
        onNdiSwitchChanged(binding?.firstImage?.isSelected == true)
        // The tutorial-open metric is sent only when NDI starts disabled, which is when the
        // tutorial is shown.
        if (!NdiOutputConnection.getInstance().enabled) {
            MetricsReportUtils.reportReturnCode("lout/ndi/tutorial/open")
        }

        // Scoped to the view lifecycle, so collection stops when the view is destroyed and does
        // not touch a stale binding.
        viewLifecycleOwner.lifecycleScope.launch {
            StartModeRepo.holder.instance.ndiLiveState.collect { updateNdiState(it) }
        }
    }
}
