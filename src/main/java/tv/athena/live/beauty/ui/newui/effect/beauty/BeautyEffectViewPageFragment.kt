/*
 * Builds the beauty-effect panel, which holds a ViewPager2 of effect categories, a LiveTabLayout
 * of tabs over it and two effect seek bars. The init block prepares a view model that may be
 * absent and records the source in SharedState. onCreateView inflates a layout chosen by screen
 * orientation. onViewCreated then styles the panel, resolves the default and last-selected tab
 * through the component's effectCacheHolder, and wires the pager, tabs, red points and switch
 * button. The companion's updateProgressUi binds a seek bar to a slider's flows and keeps the
 * coroutine jobs in fields that cancelJobs clears. All view lookups go through viewCache, which
 * onDestroyView empties.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map

import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.ui.business.effect.toPercent
import tv.athena.live.beauty.ui.business.effect.toProgress
import unnamed.BeautyConfigBase
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.BeautyEffectViewPageViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTabLayout
import tv.athena.live.beauty.ui.newui.utils.EffectDataSourceHolder

import unnamed.BeautyEffect
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.ClickListener
import unnamed.ConnectionMode
import unnamed.EmptyLazy3
import unnamed.FragmentScopeHelper
import unnamed.PageScrollTask
import unnamed.BeautyResourceAdapter
import unnamed.SeekBarUtils
import unnamed.SharedState
import unnamed.EffectTabEventListener
import unnamed.dpIntToPx
import unnamed.findLiveRepository
import unnamed.findLiveRepositoryFor
import unnamed.getMaskColor
import unnamed.setRoundedBackground

/**
 * All three dependencies are nullable. When beautyParams or beautyComponent is null, the view
 * model is never built and every viewModel call below does nothing.
 */
class BeautyEffectViewPageFragment constructor(
    val source: ConnectionMode?,
    val beautyParams: BeautyManager?,
    val beautyComponent: BeautyComponentViewModel?
) : Fragment() {

    /**
     * Android recreates fragments through a no-argument constructor. An instance made this way has
     * all dependencies null, so it shows the panel without a view model.
     */
    constructor() : this(null, null, null)

    var pendingJob: Job? = null
    /**
     * portraitJob and landscapeJob hold the flow collectors started by updateProgressUi. Each is
     * cancelled before it is replaced, so only one collector per slot writes progress into the
     * seek bar.
     */
    var portraitJob: Job? = null
    var landscapeJob: Job? = null
    var landscapeCollectJob: Job? = null
    var collectJob: Job? = null

    /**
     * Holds either a lazy from createViewModelLazy or an EmptyLazy3. The viewModel getter reads
     * through it, so every caller must treat the result as nullable.
     */
    val viewModelLazy: Lazy<BeautyEffectViewPageViewModel?>
    val viewModel: BeautyEffectViewPageViewModel? get() = viewModelLazy.value

    var pageAdapter: BeautyEffectViewPageAdapter? = null
    /**
     * Read again from the store on each access rather than cached.
     */
    val panelStyle: BeautyResourceAdapter? get() = beautyParams?.store?.getResourceAdapter()
    /**
     * Created lazily once, so the same callback instance is the one registered on the pager.
     */
    val pageCallbackLazy: Lazy<ViewPager2.OnPageChangeCallback>

    /**
     * Keyed by view id. It is cleared in onDestroyView so views from a destroyed hierarchy are
     * never handed out.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view, or else searches the current root and caches a hit. Misses, whether
     * there is no root view yet or the id is absent, are not cached, so a later call can still
     * find the view.
     */
    fun findCachedView(@IdRes id: Int): View? {
        val existingView = viewCache.get(id)
        if (existingView == null) {
            val root = getView() ?: return null
            val view = root.findViewById<View>(id)
            if (view != null) {
                viewCache.set(id, view)
                return view
            }
            return null
        }
        return existingView
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(@IdRes id: Int): T? = findCachedView(id) as T?

    /**
     * Cancels and forgets only the two landscape collectors started by updateProgressUi.
     */
    fun cancelJobs() {
        landscapeJob?.cancel()
        landscapeJob = null
        landscapeCollectJob?.cancel()
        landscapeCollectJob = null
    }

    /**
     * Clears the title and reduced subtitle and redraws the bar. It runs on every emission of
     * filterSourceState, which is collected in onViewCreated.
     */
    fun resetProgressBar() {
        val progressView = findCachedView(2131362351) as EffectSeekBar?
        if (progressView != null) {
            progressView.setTile("", true)
            progressView.reducedSubTitle = ""
            progressView.invalidate()
        }
    }

    init {
        val ownerLazy1: () -> Fragment = { this }
        // Without both dependencies the fragment works with a lazy that holds no view model
        val viewModelLazy2: Lazy<BeautyEffectViewPageViewModel?> = if (beautyParams != null && beautyComponent != null) {
            // The factory ignores modelClass and always builds the view model from the two
            // dependencies, which are known to be non-null in this branch.
            val factoryLazy: () -> ViewModelProvider.Factory = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        return BeautyEffectViewPageViewModel(beautyParams, beautyComponent) as T
                    }
                }
            }
            // The store lambda defers reading viewModelStore until viewModel is first accessed,
            // not at construction.
            createViewModelLazy(
                BeautyEffectViewPageViewModel::class,
                { ownerLazy1().viewModelStore },
                factoryProducer = factoryLazy
            )
        } else {
            BeautyLog.logWarn("CommonExt", "[createNullableViewModel] fragment:${BeautyEffectViewPageFragment::class.java.canonicalName} null viewModel")
            EmptyLazy3()
        }
        this.viewModelLazy = viewModelLazy2
        BeautyLog.logInfo("BeautyEffectViewPageFragment", "new instance, source=$source")
        // Keeps viewModel.lastId equal to the id of the selected page. A position with no item
        // gives 0.
        pageCallbackLazy = lazy {
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    viewModel?.lastId = pageAdapter?.getItems()?.getOrNull(position)?.id ?: 0
                }
            }
        }
        // A process-wide value, so each new instance overwrites the source left by the previous
        // one.
        SharedState.instance = source
        BeautyLog.logInfo("BeautyViewSource", "set beautyPanelViewSource=$source")
        BeautyLog.logInfo("BeautyEffectViewPageFragment", "init source=$source")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is chosen once per view creation, from the orientation reported by the common
        // service.
        return if (getCommonSingleService().isLandscape())
            inflater.inflate(2131558455, container, false)
        else
            inflater.inflate(2131558452, container, false)
    }

    /**
     * Pairs with onPanelShowChanged(true) in onViewCreated. It fires on fragment destruction, not
     * on view destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        val index = hashCode()
        BeautyLog.logInfo("BeautyEffectViewPageFragment", "onDestroy $index")
        viewModel?.onPanelShowChanged(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (beautyParams != null) {
            val repository = beautyParams.store?.getTimerHelper()
            if (repository != null) {
                repository.findLiveRepository()
            }
        }
        val beautyEffectStyle: BeautyResourceAdapter? = panelStyle
        if (beautyEffectStyle != null) {
            BeautyLog.logInfo("BeautyEffectViewPageFragment", "onViewCreated buiSecondPanelBgColor = 0")
            // The mask colour depends only on whether findLiveRepositoryFor finds a repository for
            // these params.
            val mainColor: Int = getMaskColor(beautyEffectStyle, (if (beautyParams != null)
                findLiveRepositoryFor(beautyParams)
            else
                null) != null)
            val cardView = findCachedView(2131362327) as ConstraintLayout
            setRoundedBackground(cardView, mainColor, beautyEffectStyle.getCornerRadius())
            (findCachedView(2131362351) as EffectSeekBar?)?.setProgressColor(beautyEffectStyle.getProgressColor())
            (findCachedView(2131362358) as EffectSeekBar?)?.setProgressColor(beautyEffectStyle.getProgressColor())
        }
        viewModel?.onPanelShowChanged(true)
        viewModel?.updateEffectListConfig(FragmentScopeHelper.getScope(this))
        // 进度条跟随当前编辑的美颜项、通用滤镜和风格滤镜
        FragmentScopeHelper.getScope(this).launchWhenStarted { collectProgressOnFaceBeauty() }
        viewModel?.let { pageViewModel ->
            FragmentScopeHelper.getScope(this).launchWhenStarted {
                collectCommonFilterProgress(pageViewModel.curCommonFilterEffect.map { it as? BeautyEffect.CommonEffect }, this@BeautyEffectViewPageFragment)
            }
            FragmentScopeHelper.getScope(this).launchWhenStarted {
                collectProgressOnStyleFilter(pageViewModel.curStyleFilterEffect.filterIsInstance<BeautyEffect.ExtendedEffect>())
            }
        }
        // launchWhenStarted suspends the collector while the fragment is below STARTED. Each
        // emitted source resets the progress bar's titles.
        FragmentScopeHelper.getScope(this).launchWhenStarted {
            beautyComponent?.filterSourceState?.collect { resetProgressBar() }
        }
        val adapter = BeautyEffectViewPageAdapter(this, beautyParams, beautyComponent)
        pageAdapter = adapter
        val channelConfig: BeautyConfigBase? = beautyParams?.store?.getBeautyPanelState()?.channelConfig
        val defaultIndex = channelConfig?.beautyEffectPanelDefaultIndex
        val defaultId: Int
        // The configured index is clamped to the last item. For example, with 5 items and
        // defaultIndex 7, index 4 is used. A negative index, or an empty list where getOrNull(-1)
        // applies, falls back to id 0.
        if (defaultIndex != null) {
            var safeDefaultId = adapter.getItems()
                .getOrNull(if (adapter.getItems().size - 1 < defaultIndex) adapter.getItems().size - 1 else defaultIndex)?.id
            if (safeDefaultId == null) {
                safeDefaultId = 0
            }
            defaultId = safeDefaultId
        } else {
            defaultId = 0
        }
        // The computed default id is written into the shared cache holder before the last tab is
        // looked up.
        if (beautyComponent != null) {
            val holder = beautyComponent.effectCacheHolder
            if (holder != null) {
                holder.selectedTab = defaultId
                BeautyLog.logInfo("BeautyPanelDialogCache", "[injectBeautyDefaultId] id:$defaultId")
            }
        }
        // -1 when the cached tab is not among the items
        val lastIndex = run {
            // Without a holder the first page is used. Otherwise the index is that of the item
            // whose id matches the cached selectedTab.
            val holder = beautyComponent?.effectCacheHolder ?: return@run 0
            val items = adapter.getItems()
            val state = holder.getState()
            val selectedTab = state.count
            holder.getState().count = selectedTab
            items.withIndex()
                .firstOrNull { indexedValue ->
                    indexedValue.value.id == state.count
                }?.index ?: -1
        }
        BeautyLog.logInfo("BeautyEffectViewPageFragment", "[onViewCreated] lastIndex:$lastIndex, defaultId:$defaultId, defaultIndex:$defaultIndex, item.size:${adapter.getItems().size}")
        // Swiping is disabled, so pages change only through the tabs. The offscreen limit equals
        // the item count, which keeps every page alive.
        val viewPage = findCachedView(2131362323) as ViewPager2
        viewPage.setUserInputEnabled(false)
        viewPage.setAdapter(adapter)
        viewPage.setOffscreenPageLimit(adapter.getItemCount())
        viewPage.registerOnPageChangeCallback(pageCallbackLazy.value)
        viewPage.setCurrentItem(lastIndex)
        // Uses the same lookup as the page callback, so a lastIndex of -1 stores id 0.
        viewModel?.lastId = adapter.getItems()
            .getOrNull(lastIndex)
            ?.id ?: 0
        // The tabs are 40dp high with 12dp padding, and the selected tab is drawn in bold.
        val liveTabLayout = findCachedView(2131362322) as LiveTabLayout
        val padding = dpIntToPx(40)
        liveTabLayout.tabWidth = -2
        liveTabLayout.tabHeight = padding
        liveTabLayout.setTabPadding(dpIntToPx(12))
        liveTabLayout.setSelectTypeFace(Typeface.DEFAULT_BOLD)
        // The title lambda indexes items directly, so it relies on the tab layout asking only for
        // positions the adapter has.
        liveTabLayout.bindViewPager(findCachedView(2131362323) as ViewPager2) { position ->
            adapter.getItems()[position].title
        }
        liveTabLayout.setFontTextSize(16.0f)
        liveTabLayout.setTextColorDef(Color.parseColor("#66FFFFFF"))
        liveTabLayout.setTextColorSelect(Color.parseColor("#FFFFFF"))
        (findCachedView(2131362323) as ViewPager2).setCurrentItem(lastIndex)
        // The pager and the tab layout are both set to lastIndex again after setupWithViewPager,
        // so they agree on the starting tab.
        liveTabLayout.setCurrentItem(lastIndex)
        // Only item ids 1 and 2 map to red-point styles, and a point is shown only if the provider
        // allows it. The ObjectRef passes the shown point, or null, to the listener, which is
        // stored in tabViewCache under the tab index.
        adapter.getItems().forEachIndexed { index, config ->
            val red = Ref.ObjectRef<RedPoint?>()
            val point = when (config.id) {
                1 -> RedPoint.STYLE_MAKEUP_FILTER
                2 -> RedPoint.STYLE_COMMON_FILTER
                else -> null
            }
            if (point != null && (beautyParams?.provider?.getRedPointStatus(point) ?: false)) {
                liveTabLayout.setRedPointVisible(index, true)
                red.element = point
            }
            val tabViewClick = EffectTabEventListener(index, red, this, config, liveTabLayout)
            liveTabLayout.tabViewCache.put(index, tabViewClick)
        }
        (findCachedView(2131362323) as ViewPager2).postDelayed(PageScrollTask(lastIndex, this), 100L)
        (findCachedView(2131362320) as FrameLayout).setOnClickListener(EffectClickListener(0, this))
        // Both seek bars start hidden (GONE). updateProgressUi makes one visible when a slider
        // effect is bound.
        val progressView = findCachedView(2131362351) as EffectSeekBar?
        if (progressView != null) {
            progressView.setVisibility(8)
        }
        val secondProgressView = findCachedView(2131362358) as EffectSeekBar?
        if (secondProgressView != null) {
            secondProgressView.setVisibility(8)
        }
        // In Default mode the switch button stays hidden. Otherwise it is visible only when
        // hasSwitchBtnShow is true, and its selected state follows the flow, where null counts as
        // not selected.
        if (beautyParams?.config?.beautyMode == BeautyMode.Default) {
            (findCachedView(2131362325) as TextView?)?.setVisibility(8)
        } else {
            (findCachedView(2131362325) as TextView?)?.setVisibility(if (beautyParams?.config?.hasSwitchBtnShow == true) 0 else 8)
            val stateFlow = beautyComponent?.getSwitchNewBeautyStateFlow()
            if (stateFlow != null) {
                FragmentScopeHelper.getScope(this).launchWhenStarted {
                    stateFlow.collect { state ->
                        (findCachedView(2131362325) as TextView?)?.isSelected = state == true
                    }
                }
            }
            (findCachedView(2131362325) as TextView?)?.setOnClickListener(EffectClickListener(1, this))
            // The tip is shown only when a controller exists and no bubble-hiding rule,
            // default-mode flag or stored preference (which defaults to false) suppresses it.
            val controller = beautyParams?.store?.getEffectTipsController()
            val shouldShow = controller != null && !(controller.isAllBubbleTipHidden()
                || controller.isDefaultBeautyMode
                || controller.getTipsPreferences().getBoolean("show_beauty_tips_811", false))
            if (shouldShow) {
                (findCachedView(2131362325) as TextView?)?.postDelayed(DisplaySetManager(this), 100L)
            }
        }
        (findCachedView(2131362443) as ConstraintLayout?)?.setOnClickListener(ClickListener(7))
    }

    companion object {
        /**
         * Returns the current value of filterSourceState without collecting, or null when there is
         * no component.
         */
        @JvmStatic
        fun getDataSource(
            fragment: BeautyEffectViewPageFragment
        ): EffectDataSourceHolder? {
            return fragment.beautyComponent?.filterSourceState?.value
        }

        /**
         * Binds the single landscape bar to a style filter. When enabled it edits and follows the
         * makeup part (the default value flows) with a null tag, its title flag false and its
         * subtitle cached; when disabled it edits and follows the filter part (displayValue) with
         * an empty-string tag and its title flag true. Letting go of the bar reports the progress.
         */
        @JvmStatic
        fun updateProgressUi(
            view: EffectSeekBar,
            fragment: BeautyEffectViewPageFragment,
            upEffect: BeautyEffect.ExtendedEffect.FilterUpEffect,
            enabled: Boolean
        ) {
            if (enabled) {
                view.setTag(null)
                SeekBarUtils.setupSeekBar(
                    view,
                    { progress: Int -> fragment.viewModel?.updateCurMakeUpValue(progress.toPercent()) },
                    { fragment.viewModel?.reportEffectProgress(true, true) }
                )
                fragment.portraitJob?.cancel()
                fragment.landscapeCollectJob?.cancel()
                fragment.landscapeCollectJob = FragmentScopeHelper.getScope(fragment).launchWhenStarted {
                    upEffect.defaultValueFlow.collect { view.setProgress(it.toProgress()) }
                }
                val title = fragment.getString(2131886912)
                view.setTile(title, false)
                val reducedSubTitle = fragment.getString(2131886911)
                view.reducedSubTitle = reducedSubTitle
                view.cachedReducedSubTitle = reducedSubTitle
                view.invalidate()
                view.setSubTile("")
                view.setVisibility(0)
                // The previous start collector is cancelled first, so two collectors never race to
                // set progress.
                fragment.landscapeJob?.cancel()
                fragment.landscapeJob = FragmentScopeHelper.getScope(fragment).launchWhenStarted {
                    upEffect.secondaryDefaultValueFlow.collect { view.setProgress(it.toProgress()) }
                }
            } else {
                view.setTag("")
                SeekBarUtils.setupSeekBar(
                    view,
                    { progress: Int -> fragment.viewModel?.updateCurFilterValue(progress.toPercent(), true) },
                    { fragment.viewModel?.reportEffectProgress(true, true) }
                )
                val title = fragment.getString(2131886912)
                view.setTile(title, true)
                val reducedSubTitle = fragment.getString(2131886911)
                view.reducedSubTitle = reducedSubTitle
                view.invalidate()
                view.setSubTile("")
                view.setVisibility(0)
                // The previous end collector is cancelled before a new one is stored, matching the
                // enabled branch.
                fragment.cancelJobs()
                fragment.portraitJob?.cancel()
                fragment.portraitJob = FragmentScopeHelper.getScope(fragment).launchWhenStarted {
                    upEffect.displayValue.collect { view.setProgress(it.toProgress()) }
                }
            }
        }
    }
}
