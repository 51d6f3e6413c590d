/*
 * Hosts the beauty-effect panel as a dialog. It inflates a landscape or portrait layout, embeds a
 * BeautyEffectViewPageFragment in its container and wires a dismiss area. When a view model
 * exists, its edit item and the panel controller's tip states are collected in coroutines. These
 * show or hide a blinking body tip through showBodyTips and destroyBodyTips. Views are looked up
 * through a cache that is cleared whenever the view hierarchy is destroyed, and dismissing the
 * dialog resets the body tip statuses.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import unnamed.ActionClickListener2
import tv.athena.live.beauty.R
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.edit.EditEffectItemRepository
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.BeautyEffectDialogViewModel
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils
import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.BodyWarning
import unnamed.ConnectionMode
import unnamed.EffectTipsRepository
import unnamed.FragmentHelper
import unnamed.FragmentScopeHelper
import unnamed.NullLazy7
import unnamed.PanelHideEventUtils
import unnamed.PostAction

class BeautyEffectViewPageDialogFragment constructor(
    val params: BeautyManager? = null,
    val beautyComponent: BeautyComponentViewModel? = null,
    val showPanel: Boolean? = null
) : BaseDialogFragment() {
    val beautyConfig: ILiveBeautyConfig? = params?.config

    // the view model only exists when both params and component are given
    val viewModel: BeautyEffectDialogViewModel? by (if (params != null && beautyComponent != null) {
        createViewModelLazy(
            BeautyEffectDialogViewModel::class,
            { viewModelStore },
            factoryProducer = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        BeautyEffectDialogViewModel(params, beautyComponent) as T
                }
            }
        )
    } else {
        // Otherwise only a warning is logged and NullLazy7 serves as the delegate; every use of
        // viewModel below is null-checked.
        BeautyLog.logWarn("CommonExt", "[createNullableViewModel] fragment:${this::class.java.canonicalName} null viewModel")
        NullLazy7()
    })

    var job: Job? = null

    /**
     * Holds the latest scheduled hide action so destroyBodyTips can cancel it; each showBodyTips
     * call replaces it, so only the most recent one can be cancelled.
     */
    var hideTipsRunnable: PostAction? = null

    val viewCache = mutableMapOf<Int, View>()

    /**
     * Stops the blink, cancels the pending hide and hides the tip view; each step is skipped when
     * the tip view is not in the layout.
     */
    fun destroyBodyTips() {
        BeautyLog.logInfo("BeautyEffectViewPageDialogFragment", "[destroyBodyTips]")
        findViewCached<TextView>(R.id.beauty_body_tips)?.clearAnimation()
        findViewCached<TextView>(R.id.beauty_body_tips)?.removeCallbacks(hideTipsRunnable)
        findViewCached<TextView>(R.id.beauty_body_tips)?.visibility = View.GONE
    }
    /**
     * Shows content in the tip view with a fading blink, then schedules hidePreviousTipsPanel
     * through a PostAction; if the view is absent, nothing is shown or scheduled.
     */
    fun showBodyTips(content: String, hidePreviousTipsPanel: () -> Unit) {
        findViewCached<TextView>(R.id.beauty_body_tips)?.let {
            it.visibility = View.VISIBLE
            it.text = content
            // Fades from full to 20% opacity; with repeatCount 3 it plays four times, 4 × 1200 ms
            // = 4800 ms, so the blink ends just before the 5000 ms hide fires.
            val anim = AlphaAnimation(1.0f, 0.2f).apply {
                duration = 1200L
                interpolator = DecelerateInterpolator()
                repeatCount = 3
            }
            it.startAnimation(anim)
            // hide the tips again after 5 seconds
            hideTipsRunnable = PostAction(hidePreviousTipsPanel, 2)
            it.postDelayed(hideTipsRunnable, 5000)
        }
    }

    override fun clearMap() {
        viewCache.clear()
    }

    /**
     * 查找视图缓存
     */
    fun <T : View> findViewCached(viewId: Int): T? {
        // Returns the cached view when present, otherwise searches the fragment's root view and
        // caches a hit. Misses are not cached, so a later call retries; while view is null (before
        // onCreateView or after onDestroyView) the result is null.
        return viewCache[viewId] as T?
            ?: view?.findViewById<T>(viewId)?.apply {
                viewCache[viewId] = this
            }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        BeautyLog.logInfo("IntelligentShape", "[BeautyEffectViewPageDialogFragment] [onCreateDialog]")
        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootLayout = if (commonSingleService().isLandscape()) {
            R.layout.live_beauty_beauty_effect_view_page_dialog_landscape
        } else {
            R.layout.live_beauty_beauty_effect_view_page_dialog_portrait
        }
        return inflater.inflate(rootLayout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super so views of the destroyed hierarchy are never handed out once a new
        // view is created.
        clearMap()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        BeautyLog.logInfo("BeautyEffectViewPageDialogFragment", "onDismiss")
        // Resets the too-high, slim-body guide and long-leg guide tip statuses on every dismiss;
        // all three are skipped when there is no view model.
        viewModel?.let {
            BeautyLog.logInfo("BeautyEffectDialogPanelViewModel", "[resetBodyPramTooHighTipsStatus]")
            it.panelController.removeTips(BodyWarning.BodyParamsTooHigh)
        }
        viewModel?.let {
            BeautyLog.logInfo("BeautyEffectDialogPanelViewModel", "[resetSlimBodyGuideTipsStatus]")
            it.panelController.removeTips(BodyWarning.SlimFirstUseGuide)
        }
        viewModel?.let {
            BeautyLog.logInfo("BeautyEffectDialogPanelViewModel", "[resetLongLegBodyGuideTipsStatus]")
            it.panelController.removeTips(BodyWarning.LongLegFirstUseGuide)
        }
    }

    override fun onStart() {
        super.onStart()
        if (commonSingleService().isLandscape()) {
            // In landscape the callback closes the dialog allowing state loss; the bottom dialog
            // passes an empty callback.
            FragmentHelper.setupLandscapeDialog(this, beautyConfig?.landscapeDialogAnimationStyle) {
                dismissAllowingStateLoss()
            }
        } else {
            FragmentHelper.setupBottomDialog(this, beautyConfig?.bottomDialogAnimationStyle) { }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The status listener is set only when showPanel is true; null or false skips it, and the
        // same rule gives openFuRenderer.
        if (showPanel == true) {
            EffectConfigUtils.setStatusListener(FragmentScopeHelper.getLifecycleScope(this), this, params)
        }
        PanelHideEventUtils.ifHidePanelEvent(params?.store, this)
        val openFuRenderer = showPanel == true
        viewModel?.run {
            repository.store.applyBeautyConfig(repository.componentManager, openFuRenderer)
        }
        // A child fragment is added when none is present yet, sharing params and
        // beautyComponent with this dialog.
        if (childFragmentManager.findFragmentByTag("BeautyEffectViewPageFragment") == null) {
            childFragmentManager.beginTransaction().apply {
                add(
                    R.id.fragmentContainer2,
                    BeautyEffectViewPageFragment(ConnectionMode.Inner, params, beautyComponent),
                    "BeautyEffectViewPageFragment"
                )
            }.commit()
        }
        // The !! requires both layouts chosen in onCreateView to contain the dismiss view;
        // otherwise view creation throws.
        findViewCached<ConstraintLayout>(R.id.dismiss)!!.setOnClickListener(ActionClickListener2(this, 5))

        // launchWhenResumed suspends this block whenever the lifecycle drops below resumed.
        FragmentScopeHelper.getLifecycleScope(this).launchWhenResumed {
            handleShowDialogFlow()
        }

        // Each tip flow below is collected only while started, and only when the view model and
        // that flow's source exist; a missing source leaves its tip inactive.
        viewModel?.run {
            curEditEffectItem?.run {
                FragmentScopeHelper.getLifecycleScope(this@BeautyEffectViewPageDialogFragment).launchWhenStarted {
                    handleBodyTipsFlow1(this@run, this@BeautyEffectViewPageDialogFragment)
                }
            }
        }

        viewModel?.run {
            panelController.bodyParamsTooHighFlow.run {
                FragmentScopeHelper.getLifecycleScope(this@BeautyEffectViewPageDialogFragment).launchWhenStarted {
                    handleBodyTipsFlow2(this@run, this@BeautyEffectViewPageDialogFragment)
                }
            }
        }

        viewModel?.run {
            panelController.slimFirstUseGuideFlow.run {
                FragmentScopeHelper.getLifecycleScope(this@BeautyEffectViewPageDialogFragment).launchWhenStarted {
                    handleBodyTipsFlow3(this@run, this@BeautyEffectViewPageDialogFragment)
                }
            }
        }

        viewModel?.run {
            panelController.longLegFirstUseGuideFlow.run {
                FragmentScopeHelper.getLifecycleScope(this@BeautyEffectViewPageDialogFragment).launchWhenStarted {
                    handleBodyTipsFlow4(this@run, this@BeautyEffectViewPageDialogFragment)
                }
            }
        }

        viewModel?.run {
            panelController.run {
                FragmentScopeHelper.getLifecycleScope(this@BeautyEffectViewPageDialogFragment).launchWhenStarted {
                    handleBodyTipsFlow5(this@run, this@BeautyEffectViewPageDialogFragment)
                }
            }
        }

        // A plain launch, unlike the blocks above, so this observation is not paused when the
        // fragment stops.
        FragmentScopeHelper.getLifecycleScope(this).launch {
            observerCurrentMiddleItem()
        }
    }

    class Unused

    /** 面板事件流：收到 false 时关闭本弹窗 */
    suspend fun handleShowDialogFlow() {
        viewModel?.eventFlow?.collect {
            BeautyLog.logInfo("BeautyEffectViewPageDialogFragment", "[handleShowDialogFlow] show:$it")
            if (it == false) dismissAllowingStateLoss()
        }
    }

    /** 切换中间选中项后，上一项的体型提示不再适用，收起 */
    suspend fun observerCurrentMiddleItem() {
        beautyComponent?.currentMiddleItem?.drop(1)?.collect { destroyBodyTips() }
    }
}

/** 没有编辑项时收起体型提示 */
private suspend fun handleBodyTipsFlow1(flow: StateFlow<EditEffectItemRepository?>, fragment: BeautyEffectViewPageDialogFragment) {
    flow.collectLatest { repo ->
        repo?.curEditEffectParam?.collect { if (it == null) fragment.destroyBodyTips() }
    }
}

/** 按提示状态显示或收起一条体型提示；显示 5 秒后从提示仓库移除 */
private suspend fun collectBodyTips(
    flow: Flow<Boolean>, fragment: BeautyEffectViewPageDialogFragment, type: BodyWarning, textRes: Int
) {
    flow.collect { show ->
        BeautyLog.logInfo("BeautyEffectViewPageDialogFragment", "[collectBodyTips] $type show:$show")
        if (show) {
            fragment.showBodyTips(fragment.getString(textRes)) {
                fragment.viewModel?.panelController?.removeTips(type)
            }
        } else if (fragment.viewModel?.panelController?.hasTipsShowing() != true) {
            // 同优先级替换时新提示已在显示，不收起
            fragment.destroyBodyTips()
        }
    }
}

private suspend fun handleBodyTipsFlow2(flow: Flow<Boolean>, fragment: BeautyEffectViewPageDialogFragment) =
    collectBodyTips(flow, fragment, BodyWarning.BodyParamsTooHigh, R.string.beauty_body_tip_params_too_high)

private suspend fun handleBodyTipsFlow3(flow: Flow<Boolean>, fragment: BeautyEffectViewPageDialogFragment) =
    collectBodyTips(flow, fragment, BodyWarning.SlimFirstUseGuide, R.string.str_beauty_tip_slim_param)

private suspend fun handleBodyTipsFlow4(flow: Flow<Boolean>, fragment: BeautyEffectViewPageDialogFragment) =
    collectBodyTips(flow, fragment, BodyWarning.LongLegFirstUseGuide, R.string.beauty_body_tip_long_leg_guide)

/** 多人、瘦身异常、长腿异常三种体型警告 */
private suspend fun handleBodyTipsFlow5(tips: EffectTipsRepository, fragment: BeautyEffectViewPageDialogFragment) =
    coroutineScope {
        launch { collectBodyTips(tips.mulPersonsFlow, fragment, BodyWarning.MulPersons, R.string.beauty_body_tip_mul_persons) }
        launch { collectBodyTips(tips.slimBadFlow, fragment, BodyWarning.SlimBad, R.string.tips_body_beauty_detection) }
        launch { collectBodyTips(tips.longLegBadFlow, fragment, BodyWarning.LogLegBad, R.string.tips_body_beauty_detection) }
    }
