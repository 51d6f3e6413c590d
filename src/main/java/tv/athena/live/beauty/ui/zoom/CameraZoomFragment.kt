/*
 * Shows the zoom gear controls. It inflates the zoom layout and, when both the beauty context and
 * the focus component are given, builds a CameraZoomViewModel whose state flows are collected
 * while the fragment is started. Each of the three gear views forwards its clicks to the matching
 * view-model action. Views are looked up through a cache that is cleared in onDestroyView, and the
 * companion helpers set the size, color and scale of the gear views.
 */
package tv.athena.live.beauty.ui.zoom

import tv.athena.live.beauty.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import tv.athena.live.beauty.component.common.touch.PreviewTouchLayout
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.CameraZoomViewModel
import unnamed.DialogUtils
import unnamed.FragmentScopeHelper
import unnamed.NullViewModelLazy
import unnamed.BeautyResourceAdapter

class CameraZoomFragment(
    val touchLayout: PreviewTouchLayout?,
    val beautyContext: BeautyManager?,
    private val focusComponent: FocusComponentViewModel?
) :
    Fragment() {


    /**
     * Maps view ids to the views found for them; only non-null lookups are stored.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    // 缺少依赖时不创建ViewModel
    private val viewModel: Lazy<CameraZoomViewModel?> = if (focusComponent != null && beautyContext != null) {
        createViewModelLazy(CameraZoomViewModel::class, { viewModelStore }, factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = CameraZoomViewModel(beautyContext, focusComponent) as T
            }
        })
    } else {
        BeautyLog.logError(
            "CommonExt",
            "[createNullableViewModel] fragment:${CameraZoomFragment::class.java.canonicalName} null viewModel"
        )
        NullViewModelLazy()
    }

    /**
     * Null when beautyContext is null; gear text colors are then left unchanged.
     */
    private val resourceAdapter: BeautyResourceAdapter? = beautyContext?.store?.getResourceAdapter()

    /**
     * Created on the first access of value.
     */
    private val scaleGestureDetector = lazy {
        viewModel.value?.let { ScaleGestureDetector(requireContext(), it.scaleGestureListener) }
    }

    /**
     * No-argument constructor for framework recreation. It leaves all dependencies null, so an
     * instance made this way gets no view model.
     */
    @Suppress("UNUSED")
    constructor() : this(null, null, null)

    init {
        beautyContext?.store?.getBeautyCore()
        BeautyLog.logInfo(TAG, "new instance@${this.hashCode()}")
    }

    /**
     * Falls back to findViewById on a cache miss. Returns null before the view exists or when the
     * id is absent, and does not cache that miss.
     */
    fun findViewCached(id: Int): View? {
        val parentView = viewCache[id]
        if (parentView == null) {
            return view?.findViewById<View?>(id)?.also {
                viewCache[id] = it
            }
        }
        return parentView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ylk_zoom_control_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cleared so that views from a destroyed hierarchy are not returned after the view is
        // recreated.
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Everything in this block runs only when a view model exists; the four collectors start
        // through FragmentScopeHelper with launchWhenStarted.
        viewModel.value?.apply {

            val scope = FragmentScopeHelper.get(this@CameraZoomFragment)
            // Pinch zoom reaches the camera only while zoom is enabled.
            scope.launchWhenStarted {
                zoomFactorState.collect { enabled ->
                    BeautyLog.logInfo(TAG, "zoomEnabled: $enabled")
                    touchLayout?.cameraZoomDetectorProxy = if (enabled) scaleGestureDetector.value else null
                }
            }
            // The gear row is shown or hidden as a whole.
            scope.launchWhenStarted {
                zoomTipState.collect { visible ->
                    view.visibility = if (visible) View.VISIBLE else View.GONE
                }
            }
            scope.launchWhenStarted {
                zoomLimits.collect { zoom -> BeautyLog.logDebug(TAG, "zoom: $zoom") }
            }
            // The selected gear is drawn large in the selected colour, the others small.
            scope.launchWhenStarted {
                selectedGear.collect { gear ->
                    gearViews().forEach { (viewGear, textView) ->
                        applyGearTextStyle(this@CameraZoomFragment, textView, viewGear == gear)
                    }
                }
            }

            findViewCached(R.id.tv_zoom_gear1)?.setOnClickListener {
                setZoomGear(CameraZoomRepository.ZoomGear.GEAR1)
            }
            findViewCached(R.id.tv_zoom_gear2)?.setOnClickListener {
                setZoomGear(CameraZoomRepository.ZoomGear.GEAR2)
            }
            findViewCached(R.id.tv_zoom_gear3)?.setOnClickListener {
                setZoomGear(CameraZoomRepository.ZoomGear.GEAR3)
            }
        }
    }

    /** The gear text views with the gear each one selects; missing views are skipped. */
    private fun gearViews(): List<Pair<CameraZoomRepository.ZoomGear, TextView>> = listOfNotNull(
        (findViewCached(R.id.tv_zoom_gear1) as? TextView)?.let { CameraZoomRepository.ZoomGear.GEAR1 to it },
        (findViewCached(R.id.tv_zoom_gear2) as? TextView)?.let { CameraZoomRepository.ZoomGear.GEAR2 to it },
        (findViewCached(R.id.tv_zoom_gear3) as? TextView)?.let { CameraZoomRepository.ZoomGear.GEAR3 to it },
    )

    companion object {
        private const val TAG = "CameraZoomFragment"

        /**
         * A selected gear gets the selected text color and a 36 dp square, and any other gear gets
         * the normal color and 24 dp. Reassigning layoutParams makes the view lay out again at the
         * new size.
         */
        fun applyGearTextStyle(fragment: CameraZoomFragment, view: TextView, selected: Boolean) {
            val adapter = fragment.resourceAdapter
            if (selected) {
                adapter?.let {
                    view.setTextColor(it.selectedTextColor())
                }
                (view.layoutParams as ViewGroup.LayoutParams).apply {
                    width = DialogUtils.dpIntToPx(36)
                    height = DialogUtils.dpIntToPx(36)
                    view.layoutParams = this
                }
            } else {
                adapter?.let {
                    view.setTextColor(it.normalTextColor())
                }
                (view.layoutParams as ViewGroup.LayoutParams).apply {
                    width = DialogUtils.dpIntToPx(24)
                    height = DialogUtils.dpIntToPx(24)
                    view.layoutParams = this
                }
            }
        }

        /**
         * Scales the view to 1.5 on both axes when focused and back to 1 otherwise.
         */
        fun applyFocusScale(fragment: CameraZoomFragment, view: View, focused: Boolean) {
            if (focused) {
                view.scaleX = 1.5f
                view.scaleY = 1.5f
            } else {
                view.scaleX = 1.0f
                view.scaleY = 1.0f
            }
        }
    }
}
