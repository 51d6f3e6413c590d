/*
 * Shows a tap-to-focus overlay above a camera preview: a focus rectangle centred on a touch point
 * with a short shrink animation, an optional tip label and a vertical exposure seek bar. In
 * onViewCreated the PreviewTouchLayout gets an inner touch delegate and a GestureDetector, both
 * built around this fragment. Views are found by id once and kept in viewCache until onDestroyView
 * clears it. The whole overlay is shown or hidden from the view model's needCameraFocus flow, and
 * checked again on any global layout where the focus layout's size differs from lastWidth and
 * lastHeight.
 */
package tv.athena.live.beauty.ui.focus

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.lifecycleScope

import java.lang.ref.WeakReference

import kotlin.Lazy
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.beauty.ui.business.utils.roundedBackground
import tv.athena.live.beauty.ui.widget.VerticalSeekBar

import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.StateFlowSource
import unnamed.EmptyLazy
import unnamed.BeautyResourceAdapter
import unnamed.dpIntToPx

class LiveCameraFocusFragment(
    val focusComponent: FocusComponentViewModel?,
    val hostComponent: BeautyManager?,
    val scope: CoroutineScope?,
    val touchLayout: PreviewTouchLayout?
) : Fragment() {

    /**
     * No-argument constructor that Fragment needs for re-creation; an instance built this way has
     * no focus component, host, scope or touch layout, so the view model, resource adapter, style
     * config and effect API all stay absent.
     */
    constructor() : this(null, null, null, null)

    init {
        BeautyLog.logInfo(TAG, "new instance@${this.hashCode()}")
    }

    /**
     * Keyed by view id; filled on demand by getCachedView and emptied in onDestroyView, so entries
     * never outlive the view they came from.
     */
    val viewCache = LinkedHashMap<Int, View>()
    var rootView: View? = null
    var lastHeight = 0
    var lastWidth = 0

    var layoutListener: FocusLayoutListener? = null
    var isFocusActive: Boolean = false
    var hideTipJob: Job? = null
    var downX = 0f
    var downY = 0f
    var focusAnimator: ViewPropertyAnimator? = null

    /**
     * Fixed exposure bounds used to map an exposure value onto the seek bar's 0 to 100 progress.
     */
    val exposureRange: Lazy<Pair<Float, Float>> = lazy {
        Pair(0f, 1f)
    }

    // 依赖不全时不创建 ViewModel
    private val viewModelLazy: Lazy<EntShowLiveCameraFocusViewModel?> = run {
        // A view model is built only when focusComponent, hostComponent and scope are all present;
        // otherwise an EmptyLazy is used, and callers of getViewModel handle a null result.
        val ownerProducer: () -> ViewModelStoreOwner = { this }
        if (focusComponent != null && this.hostComponent != null && this.scope != null) {
            createViewModelLazy(
                EntShowLiveCameraFocusViewModel::class,
                { ownerProducer().viewModelStore },
                factoryProducer = {
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T =
                            EntShowLiveCameraFocusViewModel(hostComponent, scope, focusComponent) as T
                    }
                }
            )
        } else {
            BeautyLog.logWarn("CommonExt", "[createNullableViewModel] fragment:${LiveCameraFocusFragment::class.java.canonicalName} null viewModel")
            EmptyLazy()
        }
    }
    /**
     * Computed once, on first access, and then kept; if rootView is still null at that moment both
     * entries stay 0.
     */
    val locationOnScreen = lazy {
        IntArray(2).also {
            rootView?.getLocationOnScreen(it)
        }
    }

    /**
     * Read once at construction from the host's store, so it is null for instances made with the
     * no-argument constructor.
     */
    val resourceAdapter: BeautyResourceAdapter? = hostComponent?.store?.getResourceAdapter()

    val styleConfig: StateFlowSource? = hostComponent?.store?.getStickerManager()

    val effectApi: IInnerEffectComponentApi? = hostComponent?.componentManager
        ?.getComponentApi(IInnerEffectComponentApi::class.java) as IInnerEffectComponentApi?

    val scaledTouchSlop: Lazy<Int> = lazy {
        // Needs the fragment to be attached, since it reads the context on first access.
        ViewConfiguration.get(this.context).scaledTouchSlop
    }

    val innerTouchDelegate = FocusInnerTouchDelegate(this)

    /**
     * 显示曝光值条和人脸区域
     */
    fun showFocusRectTipWithSeekBar(
        event: MotionEvent,
        exposureValue: Float,
        tip: String? = null,
        @DrawableRes tipIcon: Int = 0,
        showRect: Boolean = true,
        showSeekBar: Boolean = true
    ) {
        // Nothing is drawn while a touch-screen effect is active, so the effect keeps the touch.
        if (effectApi?.isCurTouchScreenEffect() == true) return
        BeautyLog.logInfo(TAG, "showFocusRectTipWithSeekBar: curFragment=${this.hashCode()}")
        // Stops any running shrink animation before a new one begins, so two animations never
        // drive the icon at the same time.
        if (focusAnimator != null) {
            focusAnimator?.cancel()
            focusAnimator = null
        }
        getCachedView<TextView>(R.id.ent_focus_rect_tip_cancel)?.visibility = View.GONE
        getCachedView<ConstraintLayout>(R.id.ent_focus_rect_layout)?.apply {
            if (showRect) {
                // Centres the rectangle on the touch point; see trans2MotionEvent and
                // positionFocusView.
                event.trans2MotionEvent(this, getCachedView<ImageView>(R.id.iv_focus_size_icon)?.width)
                visibility = View.VISIBLE
            } else {
                visibility = View.VISIBLE
            }
        }
        getCachedView<ImageView>(R.id.iv_focus_size_icon)?.apply {
            visibility = View.VISIBLE
            // The icon starts 15% larger and shrinks to normal size over 300 ms, giving a short
            // focus pulse on each tap.
            scaleX = 1.15f
            scaleY = 1.15f
            focusAnimator?.cancel()
            focusAnimator = animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(300L)
                .setListener(FocusAnimatorListener())
                .apply { start() }
        }

        getCachedView<TextView>(R.id.ent_focus_rect_tip)?.run {
            // The tip is shown only for non-empty text, with tipIcon drawn at the start side; null
            // or empty text hides the label.
            tip.takeIf { it.isNullOrEmpty().not() }
                ?.let {
                    visibility = View.VISIBLE
                    text = tip
                    setCompoundDrawablesRelativeWithIntrinsicBounds(tipIcon, 0, 0, 0)
                } ?: run { visibility = View.GONE }
        }
        getCachedView<VerticalSeekBar>(R.id.sb_zoom_effect)?.let {
            val max = this.exposureRange.value.second
            val min = this.exposureRange.value.first
            // Clamps into the exposure range and scales to 0 to 100. For example, 0.37 gives 37,
            // and 1.4 is clamped to 1.0 and gives 100.
            val coercedExposureValue = exposureValue.coerceAtLeast(min).coerceAtMost(max)
            val progress = (((coercedExposureValue - min) / (max - min)) * 100f).toInt()
            BeautyLog.logInfo(TAG, "set progress=$progress, showSeekBar=$showSeekBar")
            it.progress = progress
            if (showSeekBar) {
                it.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the bar's space in the layout, so the
                // rectangle's arrangement does not shift.
                it.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Turns the event's coordinates into a translation inside the root view, minus half the view's
     * size. For example, x=500 with the root at screen x=0 and diffW=60 gives translationX=440.
     */
    fun positionFocusView(focusRectLayout: View, event: MotionEvent, diffW: Int, diffH: Int) {
        focusRectLayout.translationX = event.x - locationOnScreen.value[0] - diffW
        focusRectLayout.translationY = event.y - locationOnScreen.value[1] - diffH
    }

    /**
     * 根据坐标系调整焦距框位置
     */
    private fun MotionEvent.trans2MotionEvent(view: View, focusRectSize: Int?) {
        // Half the rectangle's width and height, so the touch point lands at its centre;
        // focusRectSize is only logged.
        val diffW = view.width / 2
        val diffH = view.height / 2
        BeautyLog.logInfo(TAG, "trans2MotionEvent: diffW=$diffW, diffH=$diffH, focusSize=$focusRectSize")
        positionFocusView(view, this, diffW, diffH)
    }

    /**
     * Moves a focus point taken in the [last] preview geometry to where it lies in [current]: null
     * when the geometry did not change, so there is nothing to correct, or when the old preview
     * had no size.
     */
    fun getCameraFocusPositionIfNeedCorrect(
        x: Float,
        y: Float,
        last: CameraFocusResumeHelper.PreviewInfo,
        current: CameraFocusResumeHelper.PreviewInfo
    ): Pair<Float, Float>? {
        if (last == current) return null
        val lastRect = last.previewRect
        val curRect = current.previewRect
        if (lastRect.width() <= 0 || lastRect.height() <= 0) return null
        val newX = curRect.left + (x - lastRect.left) / lastRect.width() * curRect.width()
        val newY = curRect.top + (y - lastRect.top) / lastRect.height() * curRect.height()
        return Pair(newX, newY)
    }

    /**
     * Cancels the animation first so its listener cannot act on views that are now hidden.
     */
    fun hideFocusViews() {
        if (focusAnimator != null) {
            focusAnimator?.cancel()
            focusAnimator = null
        }
        getCachedView<ConstraintLayout>(R.id.ent_focus_rect_layout)?.visibility = View.GONE
        getCachedView<TextView>(R.id.ent_focus_rect_tip_cancel)?.visibility = View.GONE
    }

    /**
     * On a miss the lookup returns null from the whole function without caching, so a later call
     * tries findViewById again; a found view is cached under its id.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> getCachedView(@IdRes id: Int): T? =
        viewCache.getOrPut(id) { view?.findViewById<View>(id) ?: return null } as T

    /**
     * 焦距框UI，SeekBar隐藏延时任务
     */
    fun delayHideFocusTip() {
        // Only the latest hide timer stays alive; each call restarts the 1.5 s countdown.
        hideTipJob?.cancel()
        if (view == null) return
        // launchWhenResumed suspends the job while the fragment is not resumed, so the timer does
        // not run in the background.
        hideTipJob = (lifecycleScope.launchWhenResumed {
            getCachedView<TextView>(R.id.ent_focus_rect_tip)?.visibility = View.VISIBLE
            resourceAdapter?.getThemeColor()
                ?.let { getCachedView<TextView>(R.id.ent_focus_rect_tip)?.background?.setColorFilter(it, PorterDuff.Mode.SRC) }
            delay(1500)
            getCachedView<TextView>(R.id.ent_focus_rect_tip)?.visibility = View.GONE
        })
    }

    /**
     * Returns the focus component's preview repo, or null when no focus component was given.
     */
    fun getFocusDelegate() = focusComponent?.previewRepo

    val viewModel: EntShowLiveCameraFocusViewModel?
        get() = viewModelLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeautyLog.logInfo(TAG, "onCreate: ${hashCode()}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Reuses an earlier inflated root if one exists, so a re-created view keeps the same view
        // tree; it is inflated with attachToRoot false, as Fragment requires.
        rootView = rootView ?: inflater.inflate(R.layout.ent_sample_fragment_camera_focus, container, false)
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        BeautyLog.logInfo(TAG, "onDestroy: ${hashCode()}")
    }

    override fun onDestroyView() {
        // The layout listener is removed while the view is still reachable, before
        // super.onDestroyView.
        getCachedView<FrameLayout>(R.id.ent_camera_focus_layout)?.let { layout ->
            layoutListener?.let {
                BeautyLog.logInfo(TAG, "[EntShowLiveCameraFocusFragment] [onDestroyView] removeOnGlobalLayoutListener")
                layout.viewTreeObserver.removeOnGlobalLayoutListener(it)
            }
        } ?: BeautyLog.logInfo(TAG, "[EntShowLiveCameraFocusFragment] [onDestroyView] ent_camera_focus_layout == null")
        if (touchLayout?.innerTouchEventDelegate === innerTouchDelegate) {
            touchLayout?.innerTouchEventDelegate = null
            touchLayout?.cameraFocusDetectorProxy = null
        }
        super.onDestroyView()
        // Runs after super.onDestroyView but before viewCache.clear, so it still reaches the views
        // through the cache.
        hideFocusViews()
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        resourceAdapter?.let {
            // These !! calls require the layout to contain these ids; a missing one throws here.
            getCachedView<VerticalSeekBar>(R.id.sb_zoom_effect)!!.setProgressColor(it.getThemeColor())
        }
        getCachedView<FrameLayout>(R.id.ent_camera_focus_layout)!!.also {
            // Held only weakly by the listener, so registering it does not keep the fragment
            // alive.
            val listener = FocusLayoutListener(this)
            layoutListener = listener
            it.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
        // A mutable flag handed to the gesture listener, which gets its own reference to this one
        // value.
        val sdkLayoutMoved = Ref.BooleanRef()
        val focusLayout = getCachedView<FrameLayout>(R.id.ent_camera_focus_layout)
        touchLayout?.innerTouchEventDelegate = innerTouchDelegate
        // The !! requires ent_camera_focus_layout to exist; its context builds the detector that
        // the touch layout uses for focus gestures.
        touchLayout?.cameraFocusDetectorProxy = GestureDetector(focusLayout!!.context, EntShowLiveCameraFocusGestureListener(this, sdkLayoutMoved))
        resourceAdapter?.let {
            getCachedView<TextView>(R.id.ent_focus_rect_tip)!!.apply {
                background = roundedBackground(4.dpIntToPx(), it.getThemeColor())
                setTextColor(it.getTextColor())
            }
            getCachedView<TextView>(R.id.ent_focus_rect_tip_cancel)!!.apply {
                background = roundedBackground(4.dpIntToPx(), it.getThemeColor())
                setTextColor(it.getTextColor())
            }
        }
        // Whenever the seek bar turns visible, the tip-hide timer is restarted.
        getCachedView<VerticalSeekBar>(R.id.sb_zoom_effect)!!.setVisibleChange { visible ->
            if (visible) delayHideFocusTip()
        }
        // Disabled, so users cannot drag it; progress is set only from code in
        // showFocusRectTipWithSeekBar.
        getCachedView<VerticalSeekBar>(R.id.sb_zoom_effect)!!.isEnabled = false
        getCachedView<VerticalSeekBar>(R.id.sb_zoom_effect)!!.setOnSeekBarChangeListener(FocusSeekBarChangeListener(this))

        // With no view model nothing is collected here; layout changes still update the state
        // through FocusLayoutListener.
        viewModel?.isNeedCameraFocus?.let { needCameraFocus ->
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                needCameraFocus.collect {
                    updateFocusLayoutState(it)
                }
            }
        }
    }

    class FocusLayoutListener(fragment: LiveCameraFocusFragment) :
        ViewTreeObserver.OnGlobalLayoutListener {
        val fragmentRef = WeakReference(fragment)

        override fun onGlobalLayout() {
            // Stops quietly once the fragment has been garbage collected.
            val currentFragment = fragmentRef.get() ?: return
            val layout = currentFragment.getCachedView<FrameLayout>(R.id.ent_camera_focus_layout)
            layout?.let {
                // Reacts only to a size change; while lastWidth and lastHeight are both 0, the
                // first non-zero layout triggers it.
                if (currentFragment.lastHeight != it.height || currentFragment.lastWidth != it.width) {
                    // A missing view model or flow counts as not needing focus, so the layout is
                    // hidden.
                    val needCameraFocus = currentFragment.viewModel?.isNeedCameraFocus?.value ?: false
                    BeautyLog.logInfo(TAG, "[EntShowLiveCameraFocusFragment] [mGlobalLayoutListener] needCameraFocus = $needCameraFocus, $it")
                    currentFragment.updateFocusLayoutState(needCameraFocus)
                }
            }
        }
    }

    fun updateFocusLayoutState(needCameraFocus: Boolean) {
        BeautyLog.logInfo(TAG, "updateFocusLayoutState: visible=$needCameraFocus")
        if (needCameraFocus) {
            // The size updater is posted only once the layout has a real width; a width of 0 or a
            // missing layout skips it.
            if ((getCachedView<FrameLayout>(R.id.ent_camera_focus_layout)?.width ?: 0) > 0) {
                getCachedView<FrameLayout>(R.id.ent_camera_focus_layout)?.post(FocusViewLayoutUpdater(this))
            } else {
                BeautyLog.logInfo(TAG, "updateViewSize: ignore, root view width == 0")
            }
            // Posted work runs after the current layout pass, so both runnables see the laid-out
            // view.
            getCachedView<FrameLayout>(R.id.ent_camera_focus_layout)?.post {
                // Records the focus layout's current size, 0 when the cached view is absent.
                lastWidth = getCachedView<FrameLayout>(R.id.ent_camera_focus_layout)?.width ?: 0
                lastHeight = getCachedView<FrameLayout>(R.id.ent_camera_focus_layout)?.height ?: 0
            }
            getCachedView<FrameLayout>(R.id.ent_camera_focus_layout)?.visibility = View.VISIBLE
        } else {
            getCachedView<FrameLayout>(R.id.ent_camera_focus_layout)?.visibility = View.GONE
        }
    }

    companion object {
        private const val TAG = "EntShowLiveCameraFocusFragment"
    }
}
