/*
 * Shows the gesture-effect panel as a dialog, choosing a landscape or bottom layout and window
 * setup from the current orientation. On view creation it may register a config status listener,
 * asks the engine to initialise gesture data, marks the panel open in the view model, styles the
 * scroll area and wires clicks; onDismiss marks it closed again. Several flows are collected in
 * the fragment's scope: state updates are only logged, each gesture list emission schedules a
 * scroll restore, and the added-gesture list drives a count in the manage entry text.
 */
package tv.athena.live.beauty.ui.newui.effect.gesture

import unnamed.ActionClickListener2
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels

import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.gesture.GestureComponentViewModel
import tv.athena.live.beauty.ui.bridge.commonService
import tv.athena.live.beauty.ui.newui.effect.gesture.list.GestureEffectListFragment
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils

import unnamed.BaseDialogFragment
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.FragmentHelper
import unnamed.FragmentScopeHelper
import unnamed.GestureViewModel
import unnamed.PanelHideEventUtils
import unnamed.PanelShowParams
import unnamed.findLiveRepository
import unnamed.getMaskColor
import unnamed.setRoundedBackground

class GestureEffectDialogFragment(
    val host: BeautyManager?,
    val component: GestureComponentViewModel?,
    val options: PanelShowParams?,
) : BaseDialogFragment() {

    /**
     * The no-argument constructor lets the framework recreate the fragment; host, component and
     * options are then all null, so every use below goes through a safe call.
     */
    constructor() : this(null, null, null)

    companion object {
        private const val TAG = "GestureEffectDialogFragment"
    }

    private val viewModel: GestureViewModel by viewModels { GestureViewModel.Factory(component) }

    private val effectStateSource = host?.provider

    /**
     * Like the two fields around it, this is resolved once when the fragment is constructed and is
     * null whenever any link in the chain is null.
     */
    private val resourceAdapter = component?.component?.manager?.store?.getResourceAdapter()

    private val config = component?.component?.manager?.config


    /**
     * Views keyed by id, kept until onDestroyView clears them, so a recreated view hierarchy is
     * never served views from the old one.
     */
    private val viewCache = LinkedHashMap<Int, View>()


    override fun clearMap() {
        viewCache.clear()
    }

    /**
     * Returns the cached view, or looks it up in the current root and caches it; a missing root or
     * id returns null and caches nothing, so a later call tries again.
     */
    fun findCachedViewById(viewId: Int): View? {
        val cached = viewCache[viewId]
        if (cached != null) {
            return cached
        }
        val found = view?.findViewById<View>(viewId) ?: return null
        viewCache[viewId] = found
        return found
    }


    /**
     * Both layouts must provide every id looked up in onViewCreated, because those results are
     * cast with as and a missing view would throw.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (commonService().isLandscape()) {
            inflater.inflate(R.layout.landscape_beauty_dialog_gesture_layout, container, false)
        } else {
            inflater.inflate(R.layout.beauty_dialog_gesture_layout, container, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearMap()
    }

    /**
     * Undoes the setGesturePanelOpen(true) made in onViewCreated.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        BeautyLog.logDebug(TAG, "onDismiss: ${hashCode()}")
        viewModel.setGesturePanelOpen(false)
    }

    /**
     * Applies the orientation-specific window setup on each start; the animation style is null
     * when config is.
     */
    override fun onStart() {
        super.onStart()
        val landscape = commonService().isLandscape()
        if (landscape) {
            FragmentHelper.setupLandscapeDialog(this, config?.landscapeDialogAnimationStyle) {}
        } else {
            FragmentHelper.setupBottomDialog(this, config?.bottomDialogAnimationStyle) {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        BeautyLog.logDebug(TAG, "onViewCreated: ${hashCode()}")
        val host = host
        val options = options
        // Only an explicit true counts; null options behave like false here and in the reload flag
        // below.
        if (options?.reloadIfNecessary == true) {
            EffectConfigUtils.setStatusListener(FragmentScopeHelper.getScope(this), this, host)
        }

        PanelHideEventUtils.observeHideEvents(host?.store, this)
        val reload = options?.reloadIfNecessary == true
        // Skipped when the view model has no gesture module or any link up to the host is null.
        viewModel.gestureModule?.component?.manager?.let {
            it.store.applyBeautyConfig(it.componentManager, reload)
        }
        viewModel.setGesturePanelOpen(true)

        val adapter = resourceAdapter

        // Without a resource adapter the scroll view keeps its layout background; the mask
        // colour's second argument is true only when a live repository is found for host.
        if (adapter != null) {
            val maskColor = getMaskColor(adapter, host?.findLiveRepository() != null)
            val llMain = findCachedViewById(R.id.scrollview_gesture) as NestedScrollView
            llMain.setRoundedBackground(maskColor, adapter.getPanelCornerRadius())
        }

        // 手势列表
        childFragmentManager.beginTransaction()
            .replace(R.id.scrollview_gesture, GestureEffectListFragment(host, component)).commitNowAllowingStateLoss()

        (findCachedViewById(R.id.root) as ConstraintLayout).setOnClickListener(ActionClickListener2(this, 14))

        // 关闭
        (findCachedViewById(R.id.tv_close) as TextView).setOnClickListener(CloseClickListener(this))
        // Collected only while the fragment is started, and used just for logging.
        viewModel.gestureModule?.component?.manager?.provider?.getGestureFlow()
            ?.let { stateFlow ->
                FragmentScopeHelper.getScope(this).launchWhenStarted {
                    stateFlow.collect {
                        BeautyLog.logInfo(TAG, "onStateUpdate: $it")
                    }
                }
            }

        // Every emission, an empty list included, posts a restore to the view's queue so it runs
        // after pending layout; if the view is already gone nothing is posted.
        FragmentScopeHelper.getScope(this).launchWhenCreated {
            viewModel.gestureListFlow.collect {
                BeautyLog.logDebug(TAG, "viewModel.gestureListFlow:${it.size}")
                // 恢复滚动位置
                this@GestureEffectDialogFragment.view?.post(GestureScrollRestorer(this@GestureEffectDialogFragment))
            }
        }
        // update hint
        (findCachedViewById(R.id.tv_manage_entry) as TextView).apply {
            val hint = context.getString(R.string.beauty_xq_gesture_manage)
            text = hint
            // repositoryFlow is read once here, so a repository set later is not followed; if it
            // or its addedGestureFlow is null the text stays the bare hint.
            viewModel.gestureModule?.effectManagerFlow?.value?.effectListFlow
                ?.let { gestureFlow ->
                    FragmentScopeHelper.getScope(this@GestureEffectDialogFragment).launchWhenStarted {
                        // With three added gestures the text becomes the hint followed by (3); a
                        // null or empty list puts back the bare hint.
                        gestureFlow.collect { addedGestureList ->
                            this@apply.text = if (addedGestureList.isNullOrEmpty()) {
                                hint
                            } else {
                                "$hint (${addedGestureList.size})"
                            }
                        }
                    }
                }
        }
    }

}
