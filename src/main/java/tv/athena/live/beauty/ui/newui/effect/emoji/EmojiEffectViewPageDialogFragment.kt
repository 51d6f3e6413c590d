/*
 * Shows the emoji effect panel as a dialog: a ViewPager2 of effect pages with a matching tab
 * strip, plus record and close buttons and a tip label. The view model exists only when both
 * dataHolder and effectComponent are given, so every viewModel call is skipped otherwise.
 * onViewCreated turns on engine mirroring and the component's page-shown flag, and onDismiss turns
 * both off again. Several flows are collected in the fragment's lifecycle scope to keep the tab
 * selection, the tip text and the component's current page in step. Page index 1 is the default
 * page throughout and is the page handed to effectComponent as an EmojiEditPageFragment.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import kotlinx.coroutines.Job

import tv.athena.live.beauty.R
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.ui.business.effect.viewmodel.emoji.EmojiEffectViewPageViewModel
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils

import unnamed.getMaskColor
import unnamed.BaseDialogFragment
import unnamed.BeautyManager
import unnamed.FragmentScopeHelper
import unnamed.findLiveRepository
import unnamed.EmojiEffectViewPageAdapter
import unnamed.ClickDispatcher
import unnamed.NullLazy
import unnamed.PanelHideEventUtils
import unnamed.EmojiTabSelectListener
import unnamed.EmojiViewPageUpdateInfo
import unnamed.BeautyLog
import unnamed.DialogUtils
import unnamed.FragmentHelper
import unnamed.ScrollToGroupRunnable

/**
 * Every constructor argument is optional. Without dataHolder the mask background, status listener
 * and autoShowTip config are skipped, and without effectComponent the pending-tip and page-update
 * flows are never collected.
 */
class EmojiEffectViewPageDialogFragment(
    val dataHolder: BeautyManager? = null,
    internal val effectComponent: EffectComponentViewModel? = null,
    private val autoShowTip: Boolean? = null,
    private val initialBid: String? = null
) : BaseDialogFragment() {

    // 缺少依赖时不创建 ViewModel
    val viewModel: EmojiEffectViewPageViewModel? by if (dataHolder != null && effectComponent != null) {
        // The view model is scoped to this fragment's own viewModelStore. The factory captures
        // dataHolder and effectComponent, which are smart-cast to non-null by the surrounding
        // condition.
        createViewModelLazy(
            EmojiEffectViewPageViewModel::class,
            { this.viewModelStore },
            factoryProducer = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        EmojiEffectViewPageViewModel(dataHolder, effectComponent) as T
                }
            }
        )
    } else {
        // When a dependency is missing, the error is logged and the property delegates to NullLazy
        // instead of building a view model.
        BeautyLog.logError(
            "CommonExt",
            "[createNullableViewModel] fragment:${EmojiEffectViewPageDialogFragment::class.java.canonicalName} null viewModel"
        )
        NullViewModelLazy()
    }

    private val pageChangeListener = EmojiPageChangeCallback()

    /** Looks a view up in this dialog's view; ClickDispatcher uses it for the tip layout. */
    fun findViewCached(id: Int): View? = view?.findViewById(id)

    /**
     * This is null when there is no dataHolder, so onStart then passes a null animation style.
     */
    private val beautyConfig = dataHolder?.config

    /**
     * Kept as a field so flow collectors started later can reach the page-1 fragment.
     */
    internal var pagerAdapter: EmojiEffectViewPageAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The orientation is read once, at inflation. Both layouts must contain every id looked up
        // in onViewCreated and showEmojiTip.
        val view =
            if (commonSingleService().isLandscape()) {
                inflater.inflate(R.layout.layout_emoji_effect_view_page_landscape, container, false)
            } else {
                inflater.inflate(R.layout.layout_emoji_effect_view_page, container, false)
            }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        BeautyLog.logInfo(TAG, "onDismiss:${hashCode()}")
        // Undoes what onViewCreated enabled and drops any promotion group still waiting.
        viewModel?.env?.store?.setMirrored(false)
        effectComponent?.updateEmojiViewPageShow(false)
        viewModel?.let {
            BeautyLog.logInfo("EmojiEffectViewModel", "clearCacheEntryPromotionEffect")
            it.getEmojiKind()?.promotionDialogEffectBid = null
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart, when the dialog window exists and can be sized and
        // animated.
        if (commonSingleService().isLandscape()) {
            FragmentHelper.setupLandscapeDialog(
                this,
                beautyConfig?.landscapeDialogAnimationStyle
            ) { }
        } else {
            FragmentHelper.setupBottomDialog(
                this,
                beautyConfig?.bottomDialogAnimationStyle
            ) { }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BeautyLog.logInfo(TAG, "onViewCreated:${hashCode()}")

        // A null autoShowTip counts as false, here and in applyBeautyConfig below.
        if (autoShowTip == true) {
            EffectConfigUtils.setStatusListener(
                FragmentScopeHelper.getLifecycleScope(this),
                this,
                dataHolder
            )
        }

        PanelHideEventUtils.observeHideEvents(dataHolder?.store, this)
        viewModel?.let {
            val holder = it.env
            holder.store.applyBeautyConfig(holder.componentManager, autoShowTip == true)
        }
        viewModel?.env?.store?.setMirrored(true)
        effectComponent?.updateEmojiViewPageShow(true)
        if (dataHolder != null) {
            val resourceAdapter = dataHolder.store.getResourceAdapter()
            if (resourceAdapter != null) {
                // The mask colour depends on whether a live repository is found for this
                // dataHolder. The rounded background is applied only when a resourceAdapter is
                // configured.
                val colorInt = getMaskColor(resourceAdapter, dataHolder.findLiveRepository() != null)
                val layout = requireView().findViewById<ConstraintLayout>(R.id.layout)
                DialogUtils.setRoundedBackground(
                    layout,
                    colorInt,
                    resourceAdapter.getCornerRadius()
                )
            }
        }
        val viewPageAdapter = EmojiEffectViewPageAdapter(this, dataHolder, effectComponent)
        pagerAdapter = viewPageAdapter

        requireView().findViewById<ViewPager2>(R.id.viewPage).apply {
            // Swiping stays off while the adapter is attached and page 1 is selected, then it is
            // enabled. offscreenPageLimit 2 keeps neighbouring page fragments alive, so
            // getFragment(1) can still return them.
            isUserInputEnabled = false
            this.adapter = viewPageAdapter
            offscreenPageLimit = 2

            setCurrentItem(1)
            // 允许左右滑动
            isUserInputEnabled = true
            registerOnPageChangeCallback(pageChangeListener)
        }

        requireView().findViewById<LiveTempTabLayout>(R.id.tabLayout).apply {
            // Each tab is 40dp high with 12dp padding and wraps its text width.
            val layoutItemHeight = DialogUtils.dpIntToPx(40)
            itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT
            itemHeight = layoutItemHeight
            tabPadding = DialogUtils.dpIntToPx(12)
            fontTextSize = 16f
            selectTypeFace = Typeface.DEFAULT_BOLD
            textColorDef = Color.parseColor("#66FFFFFF")
            textColorSelect = Color.parseColor("#FFFFFF")
        }

        requireView().findViewById<ViewPager2>(R.id.viewPage).run {
            // The pager and tab strip are both set to item 1, so the two agree before any user
            // input.
            setCurrentItem(1)
        }

        // 定位tab位置
        requireView().findViewById<LiveTempTabLayout>(R.id.tabLayout).run {
            setCurrentItem(1)
            // Tab clicks go through EmojiTabSelectListener, which is given the pager adapter.
            tabClickListener = EmojiTabSelectListener(viewPageAdapter, this@EmojiEffectViewPageDialogFragment)
        }

        // The record button and close button share one listener class and are told apart by the
        // codes 0 and 1.
        requireView().findViewById<LinearLayout>(R.id.recordBtn).setOnClickListener(
            ClickDispatcher(
                this,
                0
            )
        )
        requireView().findViewById<FrameLayout>(R.id.closeBtn)
            .setOnClickListener(ClickDispatcher(this, 1))

        // The view model starts loading once the lifecycle reaches CREATED. The launchWhenStarted
        // collectors below are suspended while the dialog is stopped.
        FragmentScopeHelper.getLifecycleScope(this).launchWhenCreated {
            viewModel?.onViewCreated()
        }

        viewModel?.emojiList?.let { flow ->
            FragmentScopeHelper.getLifecycleScope(this).launchWhenStarted {
                // Each emission carries the group list and the selected group bid. The fallback
                // tab is index 1.
                flow.collect { (elements, selectEffectGroupBid) ->
                    // The groups become the pager's pages, with one tab per group.
                    pagerAdapter?.groups = elements
                    pagerAdapter?.notifyDataSetChanged()
                    requireView().findViewById<LiveTempTabLayout>(R.id.tabLayout)
                        .bindViewPager(requireView().findViewById(R.id.viewPage)) { index ->
                            pagerAdapter?.getTabName(index).orEmpty()
                        }
                    // A panel opened for a given group (e.g. a promotion) selects it.
                    selectEmojiTab(1, initialBid ?: selectEffectGroupBid, elements)
                }
            }
        }

        viewModel?.cueEmojiEffect?.let { flow ->
            FragmentScopeHelper.getLifecycleScope(this).launchWhenStarted {
                flow.collect { curSelEmoji ->
                    BeautyLog.logInfo(TAG, "curSelEmoji: $curSelEmoji")
                }
            }
        }
        viewModel?.cueEmojiHasFollow?.let { flow ->
            FragmentScopeHelper.getLifecycleScope(this).launchWhenStarted {
                flow.collect { hasFollow ->
                    BeautyLog.logInfo(TAG, "hasFollow: $hasFollow")
                }
            }
        }
        // 同步 pendingId
        if (effectComponent != null) {
            val pendingFlow = effectComponent.pendingTipFlow
            if (pendingFlow != null) {
                FragmentScopeHelper.getLifecycleScope(this).launchWhenStarted {
                    // A null showTip hides the tip, the same as false.
                    pendingFlow.collect { (showTip, pendingId, tip) ->
                        showEmojiTip(pendingId, tip, showTip == true)
                    }
                }
            }
        }
        if (effectComponent != null) {
            val updateFlow = effectComponent.emojiViewPageUpdateFlow
            if (updateFlow != null) {
                FragmentScopeHelper.getLifecycleScope(this).launchWhenStarted {
                    // An update carrying a group bid selects that group.
                    updateFlow.collect { info ->
                        val groupBid = (info as? EmojiViewPageUpdateInfo)?.groupBid
                        val groups = pagerAdapter?.groups
                        if (!groupBid.isNullOrEmpty() && groups != null) {
                            selectEmojiTab(1, groupBid, groups.filterNotNull())
                        }
                    }
                }
            }
        }

        // Taps on the button wrapper are handed to ClickDispatcher with code 1.
        requireView().findViewById<ConstraintLayout>(R.id.btnWrapper)
            .setOnClickListener(ClickDispatcher(this, 1))
    }

    /**
     * Example: with group bids [a, b, c], bid "b" gives index 1 and posts
     * ScrollToGroupRunnable(this, 1, 0). An unknown bid gives -1 and posts (this, defaultIndex,
     * 1). Posting to the tab layout delays the scroll until the current UI work is done. The bid
     * is stored in the view model even when no group matches.
     */
    fun selectEmojiTab(defaultIndex: Int, selectEffectGroupBid: String?, elements: List<EffectGroup>) {
        val index = elements.indexOfFirst { element -> element.bid == selectEffectGroupBid }
        BeautyLog.logInfo(
            TAG,
            "[emojiListFlow] lastChooseEffectGroupBid:${viewModel?.dialogCache?.getCacheData()?.name}, index:$index, lastBid=$selectEffectGroupBid; effectGroup = $elements"
        )
        viewModel?.setEmojiLastChooseGroupBid(selectEffectGroupBid)
        if (index != -1) {
            requireView().findViewById<LiveTempTabLayout>(R.id.tabLayout)
                .post(ScrollToGroupRunnable(this, index, 0))
        } else {
            requireView().findViewById<LiveTempTabLayout>(R.id.tabLayout)
                .post(ScrollToGroupRunnable(this, defaultIndex, 1))
        }
    }

    /**
     * Holds the pending tip-showing job, so a newer tip or a hide can cancel it.
     */
    private var tipJob: Job? = null

    private fun showEmojiTip(pendingId: Int?, tip: String, isSelected: Boolean) {
        if (isSelected) {
            // The current pendingId is stored on effectKindFlow's value, so a repeated id is
            // ignored. The hide branch resets the id to null, which lets the same id show again
            // later.
            if (effectComponent?.effectKindFlow?.value?.pendingId != pendingId) {
                tipJob?.cancel()
                effectComponent?.effectKindFlow?.value?.pendingId = pendingId
                // Runs once the lifecycle is at least CREATED, so the view lookup happens after
                // the view exists.
                tipJob = FragmentScopeHelper.getLifecycleScope(this).launchWhenCreated {
                    val tipText = requireView().findViewById<TextView>(R.id.tipText)
                    tipText.text = tip
                    tipText.visibility = View.VISIBLE
                }
            }
        } else {
            tipJob?.cancel()
            requireView().findViewById<TextView>(R.id.tipText).clearAnimation()
            // Any running animation is cleared before hiding, so it cannot bring the label back.
            DialogUtils.hide(requireView().findViewById<TextView>(R.id.tipText))
            effectComponent?.effectKindFlow?.value?.pendingId = null
        }
    }

    companion object {
        private const val TAG = "EmojiEffectViewPageDialogFragment"
    }
}
