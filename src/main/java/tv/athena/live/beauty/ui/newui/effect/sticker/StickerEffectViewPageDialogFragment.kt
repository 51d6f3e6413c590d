/*
 * Hosts the sticker effect panel as a dialog: a ViewPager2 of sticker pages switched by a custom
 * tab layout, sized and animated for landscape or bottom display. The view model exists only when
 * both the beauty context and the sticker component are given. Without it, onViewCreated still
 * installs the status listener and the hide-event observer, then stops. With it, onViewCreated
 * applies the beauty config and marks the sticker repository active. It also starts
 * lifecycle-bound collectors: one dismisses the dialog when the repository state is no longer a
 * sticker repository, and one re-applies the input lock to the pager. onDismiss writes the
 * selection flag back to the repository. View lookups go through a cache that is cleared in
 * onDestroyView.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.StickerEffectViewPageViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils
import unnamed.getMaskColor
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.DialogUtils
import unnamed.FragmentHelper
import unnamed.FragmentScopeHelper
import unnamed.PageSelectedCallback
import unnamed.PanelHideEventUtils
import unnamed.PanelShowParams
import unnamed.BeautyResourceAdapter
import unnamed.StickerPagerAdapter
import unnamed.StickerTabSelectListener
import unnamed.findLiveRepository

class StickerEffectViewPageDialogFragment(
    private val beautyContext: BeautyManager? = null,
    internal val stickerComponent: StickerComponentViewModel? = null,
    private val launchOptions: PanelShowParams? = null
) : BaseDialogFragment() {

    // Without the context and the component there is no view model: the lazy then yields null.
    private val viewModel: Lazy<StickerEffectViewPageViewModel?> = if (beautyContext != null && stickerComponent != null) {
        // The fragment is its own ViewModelStoreOwner, so the view model lives as long as this
        // dialog fragment.
        val ownerProducer: () -> ViewModelStoreOwner = { this }
        createViewModelLazy(
            StickerEffectViewPageViewModel::class,
            { ownerProducer().viewModelStore },
            factoryProducer = {
                // The factory ignores modelClass and always builds StickerEffectViewPageViewModel
                // from the captured non-null arguments.
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        StickerEffectViewPageViewModel(beautyContext, stickerComponent) as T
                }
            }
        )
    } else {
        BeautyLog.logWarn("CommonExt", "[createNullableViewModel] fragment:${this::class.java.canonicalName} null viewModel")
        lazyOf(null)
    }

    /**
     * Read only in onDismiss and never reassigned in this class, so dismissal passes false to
     * updateIsSticker. This reverses the true set in onViewCreated.
     */
    private var selected: Boolean = false
    private val pageChangeListener: PageSelectedCallback = PageSelectedCallback()
    /**
     * The adapter is built on the first getPagerAdapter call and then reused, so a recreated view
     * is bound to the same adapter instance.
     */
    private val pagerAdapterLazy = lazy { StickerPagerAdapter(this, beautyContext, stickerComponent) }
    private val viewCache = linkedMapOf<Int, View>()
    /**
     * Both values are read once at construction and are null when beautyContext is null. In that
     * case the rounded background is skipped and null animation styles are passed.
     */
    private val resourceAdapter: BeautyResourceAdapter? = beautyContext?.store?.resourceAdapter
    private val beautyConfig: ILiveBeautyConfig? = beautyContext?.config

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        val cachedView = viewCache[id]
        return if (cachedView == null) {
            val retView = view?.findViewById<T>(id)
            retView?.also {
                viewCache[id] = it
            }
        } else {
            cachedView as? T?
        }
    }

    fun getPagerAdapter(): StickerPagerAdapter {
        return pagerAdapterLazy.value
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_fragment_sticker_effect_view_page, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearMap()
    }

    /**
     * Called from onDestroyView, so views of a destroyed hierarchy are never returned for a later
     * view.
     */
    override fun clearMap() {
        viewCache.clear()
    }

    override fun onDismiss(di: DialogInterface) {
        super.onDismiss(di)
        BeautyLog.logInfo("StickerEffectViewPageDialogFragment", "onDismiss:${hashCode()}")
        viewModel.value?.let { viewModel->
            val isSelected = selected
            // The cast accepts null but throws if the state is a different non-null repository
            // type.
            val viewModelState = viewModel.stickerComponent.effectRepoState.value as StickerRenderRepository?
            viewModelState?.updateIsSticker(isSelected)
        }
    }

    override fun onStart() {
        super.onStart()
        // In landscape, the container's width is forced to the landscape_full_width dimension. The
        // !! requires the layout to contain that container id.
        if (commonSingleService().isLandscape()) {
            val constraintLayout = findCachedView<ConstraintLayout>(R.id.id_dialog_landscape_container)!!

            val width = constraintLayout.resources.getDimensionPixelSize(R.dimen.landscape_full_width)
            constraintLayout.layoutParams.width = width
            FragmentHelper.setLandscapeAnimation(this, beautyConfig?.landscapeDialogAnimationStyle) { }
        } else {
            FragmentHelper.setBottomAnimation(this, beautyConfig?.bottomDialogAnimationStyle) { }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        BeautyLog.logInfo("StickerEffectViewPageDialogFragment", "onViewCreated:${hashCode()}")

        val reloadIfNecessary = launchOptions?.reloadIfNecessary
        val liveBeautyContext = beautyContext
        if (reloadIfNecessary == null) {
            EffectConfigUtils.setStatusListener(FragmentScopeHelper.getLifecycleScope(this), this, liveBeautyContext)
        }

        // Registered before the view-model check, so hide events are observed even when there is
        // no view model.
        PanelHideEventUtils.observeHideEvents(liveBeautyContext?.store, this)

        // Without a view model, the layout stays unbound: no adapter, no tabs and no collectors.
        val viewModel = this.viewModel.value ?: return

        val beautyContext = viewModel.beautyContext
        // True only when options exist and their flag is set; for example, null options give
        // false.
        val reload = launchOptions != null && launchOptions.reloadIfNecessary
        beautyContext.store.applyBeautyConfig(
            beautyContext.componentManager, reload
        )
        // Marks the repository as in sticker mode while the panel is shown; onDismiss writes the
        // flag back.
        val stickerRepoState = viewModel.stickerComponent.effectRepoState.value as StickerRenderRepository?
        stickerRepoState?.updateIsSticker(true)
        if (resourceAdapter != null) {
            // The mask color depends on whether a live repository can be found for the context.
            val maskColor = getMaskColor(resourceAdapter, (liveBeautyContext?.findLiveRepository()) != null)
            val constraintLayout = findCachedView<ConstraintLayout>(R.id.id_dialog_landscape_container)!!
            DialogUtils.setRoundedBackground(constraintLayout, maskColor, resourceAdapter.getCornerRadius())
        }

        val stickerViewPager = findCachedView<ViewPager2>(R.id.id_sticker_fragment_viewpager2)!!
        stickerViewPager.isUserInputEnabled = false
        stickerViewPager.adapter = getPagerAdapter() //绑定适配器
        //左右预加载页面的个数
        stickerViewPager.offscreenPageLimit = 2
        stickerViewPager.setCurrentItem(0)
        val timerHelper = liveBeautyContext?.store?.getTimerHelper()
        // Swiping is enabled only when the timer's input lock flow holds true. A missing timer
        // helper or flow counts as unlocked.
        val lockEnable = timerHelper?.getInputLockFlow()?.value == true
        stickerViewPager.isUserInputEnabled = !lockEnable
        stickerViewPager.registerOnPageChangeCallback(pageChangeListener)

        val tabLayout = findCachedView<LiveTempTabLayout>(R.id.id_sticker_effect_tabLayout_sticker_effect_category)!!

        // 40dp and 12dp are converted to pixels, so tab height and padding scale with screen
        // density.
        val tabLayoutHeight = DialogUtils.dpIntToPx(40)
        tabLayout.itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        tabLayout.itemHeight = tabLayoutHeight

        val tabLayoutPadding = DialogUtils.dpIntToPx(12)
        tabLayout.tabPadding = tabLayoutPadding
        tabLayout.fontTextSize = 16f

        val typeFace = Typeface.DEFAULT_BOLD
        tabLayout.selectTypeFace = typeFace
        val textColor = Color.parseColor("#66FFFFFF")
        tabLayout.textColorDef = textColor
        val textColorSelect = Color.parseColor("#FFFFFF")
        tabLayout.textColorSelect = textColorSelect
        findCachedView<ViewPager2>(R.id.id_sticker_fragment_viewpager2)!!.currentItem = 0
        tabLayout.setCurrentItem(0)
        // Tab clicks are handled by StickerTabSelectListener, which receives this fragment.
        tabLayout.tabClickListener = StickerTabSelectListener(this)

        val repoStateFlow = viewModel.stickerComponent.effectRepoState
        // Runs only while the fragment is at least STARTED. A non-sticker state on a visible
        // dialog dismisses it allowing state loss, so the dismissal cannot fail after state is
        // saved. A hidden dialog only logs the error.
        FragmentScopeHelper.getLifecycleScope(this).launchWhenStarted {
            repoStateFlow.onEach { repoState->
                if (repoState !is StickerRenderRepository) {
                    BeautyLog.logError("StickerEffectViewPageDialogFragment", "This StickerRepository is null!")
                    if (isVisible) {
                        dismissAllowingStateLoss()
                        return@onEach
                    }
                }
            }.collect()
        }

        val flow = viewModel.readyTextStickerNotify()
        // The three resumed-only collectors suspend while the fragment is paused. Only the first
        // one acts on its values itself, by logging each one.
        FragmentScopeHelper.getLifecycleScope(this).launchWhenResumed {
            flow.onEach {
                BeautyLog.logInfo(StickerEffectViewPageDialogFragment::class.java.simpleName, "readyTextStickerNotify $it")
            }.collect()
        }

        val clickSameTextStickerFlow = viewModel.clickTheSameTextSticker()
        FragmentScopeHelper.getLifecycleScope(this).launchWhenResumed {
            clickSameTextStickerFlow.collect()
        }

        val applyMultiTextFlow = viewModel.applyMultiTextNotify()
        FragmentScopeHelper.getLifecycleScope(this).launchWhenResumed {
            applyMultiTextFlow.collect()
        }

        // Each input-lock emission re-reads the lock. The safe lookup tolerates a missing pager
        // instead of throwing.
        liveBeautyContext?.store?.getTimerHelper()?.getInputLockFlow()?.let { inputLockFlow->
            FragmentScopeHelper.getLifecycleScope(this).launchWhenResumed {
                inputLockFlow.onEach {
                    val lockEnable = liveBeautyContext.store?.getTimerHelper()?.getInputLockFlow()?.value == true
                    findCachedView<ViewPager2>(R.id.id_sticker_fragment_viewpager2)?.isUserInputEnabled = !lockEnable
                }.collect()
            }
        }

        // A plain launch, not gated on started or resumed, so collectOnViewCreated runs from view
        // creation until the lifecycle scope is cancelled.
        FragmentScopeHelper.getLifecycleScope(this).launch {
            coroutineScope {
                viewModel.collectOnViewCreated(this@StickerEffectViewPageDialogFragment)
            }
        }

    }

    companion object {

    }
}
