/*
 * Builds the PC live home screen: two tabs over a pager that cannot be swiped, and a connection
 * panel that replaces them once a PC link is up. The view binding exists only between onCreateView
 * and onDestroyView, so every view access goes through it nullably. Two flows drive the UI: the
 * QR-scan flag sets the background of the right-hand area, and the PC live state decides which
 * containers are visible. Each page change starts a login attempt for a user who is not logged in,
 * and the third text view logs the user out.
 */
package com.yy.yycampro.home.main.ui.startway.pc

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.yy.yycampro.baselib.api.login.ILoginService
import com.yy.yycampro.home.databinding.FragmentPcLiveHomeBinding
import com.yy.yycampro.home.main.ui.startway.PCLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeChooseViewModel
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.FindPcData
import unnamed.AppContextHolder
import unnamed.AxisCenter
import unnamed.BaseFragment
import unnamed.ClickBinder
import unnamed.LongClickBlocker
import unnamed.PaddingInsetsListener
import unnamed.PcLiveAdapter
import unnamed.PcLiveHomeViewModel
import unnamed.ViewUtils
import unnamed.ZipScanTask

class PcLiveHomeFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; callbacks that arrive outside that window
     * see null and do nothing.
     */
    private var binding: FragmentPcLiveHomeBinding? = null

    private val viewModelLazy: PcLiveHomeViewModel by viewModels()
    @Suppress("UNCHECKED_CAST")
    private val stateLazy: Lazy<StartModeChooseViewModel> = lazy(ZipScanTask(this, 28)) as Lazy<StartModeChooseViewModel>
    internal var currentTab: Int = 0
    /**
     * Tabs are stored at explicit positions 0 and 1 so each one lines up with the pager page of
     * the same index.
     */
    private val tabs = ArrayList<TabLayout.Tab>()
    private var qrScanJob: Job? = null

    internal val state: StartModeChooseViewModel get() = stateLazy.value

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentPcLiveHomeBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onStart() {
        super.onStart()
        binding?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it.rightContainer, PaddingInsetsListener(5))
        }
        binding?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it.contentLayout, PaddingInsetsListener(6))
        }
        qrScanJob?.cancel()
        qrScanJob = lifecycleScope.launch {
            // Makes sure the lazily created state holder exists before the repo is read
            state
            val startModeChooseViewModel = StartModeRepo.holder.instance
            startModeChooseViewModel.isInQRScan.collect { isInQRScan ->
                if (isInQRScan) {
                    binding?.rightContainer?.setBackgroundResource(2131100612)
                    binding?.tabLayout?.setBackgroundResource(2131100612)
                } else {
                    binding?.rightContainer?.setBackgroundResource(2131100634)
                    binding?.tabLayout?.setBackgroundResource(2131100634)
                }
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.let {
            val tabLayout = it.tabLayout
            tabLayout.setTabTextColors(
                AppContextHolder.appContext.getColor(2131099791),
                AppContextHolder.appContext.getColor(2131099783)
            )
            val tab1 = tabLayout.newTab()
            tab1.view.setOnLongClickListener(LongClickBlocker())
            tabs.add(0, tab1)
            val tab2 = tabLayout.newTab()
            tab2.view.setOnLongClickListener(LongClickBlocker())
            tabs.add(1, tab2)

            tabLayout.addTab(tabs[0])
            tabLayout.addTab(tabs[1])
        }
        binding?.viewPager?.setAdapter(PcLiveAdapter(this))
        // With swiping off, the page changes only through code such as the setCurrentItem call
        // below.
        binding?.viewPager?.setUserInputEnabled(false)

        binding?.let {
            // The configuration callback blocks long clicks on each tab the mediator creates and
            // stores it at its position; the mediator also keeps the selected tab and the pager
            // page in step.
            val tabLayoutMediator = TabLayoutMediator(it.tabLayout, it.viewPager) { tab, position ->
                tab.view.setOnLongClickListener(LongClickBlocker())
                if (position < tabs.size) tabs[position] = tab
            }
            tabLayoutMediator.attach()
        }
        binding?.viewPager?.registerOnPageChangeCallback(PcLiveHomePageListener(this))
        binding?.viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Every page change, including one caused by the setCurrentItem call below, starts
                // a login attempt for the activity the fragment is attached to while the user is
                // not logged in.
                lifecycleScope.launch {
                    if (AxisCenter.lookup.getService(ILoginService::class.java)?.isLogin() != true) {
                        loginIfAttached()
                    }
                }
            }
        })

        state
        val startModeChooseViewModel = StartModeRepo.holder
        KLog.i("PcLiveHomeFragment", "initViewPager: isScan=${startModeChooseViewModel.instance.pcLiveController.selectedIndex.value}")
        binding?.viewPager?.let {
            state
            // Restores the page index held by the shared controller, so a stored 1 opens the
            // second tab; passing false jumps there without a scroll animation.
            it.setCurrentItem(startModeChooseViewModel.instance.pcLiveController.selectedIndex.value, false)
        }

        // Tied to the view lifecycle, so this collection is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            observePcLiveState()
        }

        binding?.let {
            // Each text selects its tab's page.
            it.titleText.setOnClickListener { binding?.viewPager?.currentItem = 0 }
            it.firstText.setOnClickListener { binding?.viewPager?.currentItem = 1 }
            // Logs out through the login service; nothing happens if the fragment has no activity
            // or no service is found.
            val switchLogoutListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    activity?.let {
                        AxisCenter.serviceLookup.getService(
                            ILoginService::class.java
                        )?.logout()
                    }
                }
            }
            ClickBinder.bindClick(it.thirdText, switchLogoutListener)
        }
    }

    /**
     * Suspends for as long as the flow is collected and maps each state to a layout: Connecting
     * shows the left container, Connected shows the content panel, and the idle and failure states
     * go back to the tabs and pager.
     */
    private suspend fun observePcLiveState() {
        state.getPcLiveStateFlow().collect {
            when(it) {
                // Tab layout and pager visibility are not touched here, so they keep whatever the
                // previous state set.
                PCLiveState.Connecting -> {
                    binding?.contentLayout?.visibility = View.GONE
                    binding?.leftContainer?.visibility = View.VISIBLE
                    binding?.logoImage?.let { ViewUtils.clearHighlight(it) }
                }
                PCLiveState.Connected -> {
                    binding?.contentLayout?.visibility = View.VISIBLE
                    val terminal = state.getPcLink().pcLincParam
                    // When there is no link, the texts keep the values set during an earlier
                    // connection.
                    if (terminal != null) {
                        // The PC found by discovery names the link; a USB link has none.
                        val pc = terminal.pc as? FindPcData
                        binding?.secondText?.text = pc?.key ?: ""
                        // The logout text is shown only when the link carries a found PC.
                        binding?.thirdText?.visibility = if (pc == null) View.GONE else View.VISIBLE
                    }
                    binding?.tabLayout?.visibility = View.GONE
                    binding?.viewPager?.visibility = View.GONE
                    binding?.leftContainer?.visibility = View.GONE
                    ViewUtils.resetAnimationState(binding?.logoImage)
                }
                PCLiveState.Init,
                PCLiveState.Disconnect,
                PCLiveState.ConnectError -> {
                    binding?.contentLayout?.visibility = View.GONE
                    binding?.tabLayout?.visibility = View.VISIBLE
                    binding?.viewPager?.visibility = View.VISIBLE
                    binding?.leftContainer?.visibility = View.GONE
                    ViewUtils.resetAnimationState(binding?.logoImage)
                }
            }
        }
    }
}
