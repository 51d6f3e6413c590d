/*
 * Hosts the editable workspace where resource items appear as movable, resizable and rotatable
 * widgets, and where audio items play without any widget. addResourceItem sends each item to a
 * type-specific builder, which fills in a default size and position when the item has none, then
 * passes the content view to addWidgetView. addWidgetView wraps it in a WidgetView frame and
 * selects it. Touch input moves, pinch-scales or rotates the selected widget, and coordinates come
 * from findWidgetAt. Audio players and their scheduling jobs are kept in two maps keyed by item
 * id, which live between onAttachedToWindow and onDetachedFromWindow together with the coroutine
 * scope.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pelmezo.livesdk.ThunderAudioFilePlayer
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ShowType
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import com.yy.yycampro.home.impl.thunder.texture.video.VideoCapacityRejectReason
import com.yy.yycampro.home.main.HomeActivity
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryFragment
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.ImageWidgetView
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.VideoWidgetView
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WebWidgetView
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.WidgetView
import com.yy.yycampro.home.main.screenrecord.FloatWindowManager
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AxisCenter
import unnamed.BitmapSizeUtils
import unnamed.CoroutineScopes
import unnamed.DisplayUtils
import unnamed.LogUtil
import unnamed.LogUtils
import unnamed.VideoCapacityDecision
import unnamed.VideoCapacityPolicy
import unnamed.WorkspaceRemovalTask
import unnamed.ZoomScripts
import unnamed.getLocalizedString
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

class WorkspaceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * FIXED_RATIO makes addWidgetView lock the frame's aspect ratio, so a pinch derives height
     * from width. FREE_RESIZE lets width and height scale independently.
     */
    enum class ChildMode {
        FIXED_RATIO,
        FREE_RESIZE
    }

    companion object {
        const val NO_INDEX = 0
    }

    /**
     * Called with the newly selected widget's item, or with null when the selection is cleared.
     */
    var onWidgetSelected: ((ResourceItem?) -> Unit)? = null
    var onWidgetDeleted: ((ResourceItem) -> Unit)? = null
    var onBlankAreaTap: (() -> Unit)? = null

    val logTag = "WorkspaceView"

    /**
     * Holds at most one live player per audio item id. playAudio reuses an entry, and stopAudio
     * and onDetachedFromWindow remove and destroy entries.
     */
    private val audioPlayers = mutableMapOf<Long, ThunderAudioFilePlayer>()
    /**
     * The pending delay/play/stop job for each audio item id. A new schedule for the same id
     * cancels and replaces the old job.
     */
    private val audioJobs = mutableMapOf<Long, Job>()

    /**
     * Touch state machine values stored in touchMode, with 0 meaning idle. A second finger moves
     * the state to pinchStartMode, and the first clear movement then commits it to scale or rotate
     * for the rest of the pinch.
     */
    private val dragMode = 1
    private val pinchStartMode = 2
    private val pinchScaleMode = 3
    private val pinchRotateMode = 4

    var touchMode = 0

    init {
        KLog.i(logTag, "init: ")
        // Lets selected widgets draw their frames and icons past the workspace bounds.
        clipChildren = false
    }

    private val gestureDetector = GestureDetector(context, TouchGestureListener())

    internal var isLand: Boolean = false

    /**
     * Only a real change triggers updateAllWidgetsForOrientation, because each orientation keeps
     * its own stored coordinates (x/y versus x1/y1).
     */
    fun setIsLand(isLand: Boolean) {
        if (this.isLand != isLand) {
            LogUtils.logWithFlag("setIsLand: isLand=", logTag, isLand)
            this.isLand = isLand
            updateAllWidgetsForOrientation()
        } else {
            KLog.w(logTag, "setIsLand: 重复设置，isLand=$isLand")
        }
    }

    /**
     * 当前选中的组件
     */
    var currentSelectedView: WidgetView? = null

    private var savedSelectedView: WidgetView? = null

    private var previewMode: Boolean = false

    /**
     * Pushes the flag to every existing WidgetView and reapplies the selected state to the current
     * selection so its look follows the new mode. Widgets added later pick the flag up in
     * addWidgetView.
     */
    fun setPreviewMode(enabled: Boolean) {
        previewMode = enabled
        for (index in 0 until childCount) {
            (getChildAt(index) as? WidgetView)?.setPreviewMode(enabled)
        }
        currentSelectedView?.setSelectedState(true)
    }

    /**
     * 是否响应触摸事件
     */
    private var touchHandlingEnabled: Boolean = false

    fun setTouchHandlingEnabled(enabled: Boolean) {
        touchHandlingEnabled = enabled
    }

    private var scope: CoroutineScope? = null

    /**
     * Last raw screen coordinates of the dragging finger, used to turn each ACTION_MOVE into a
     * delta.
     */
    private var lastRawX = 0f
    private var lastRawY = 0f

    /**
     * pinchStartX holds the finger distance and pinchStartY the finger angle at the moment the
     * second finger went down. startWidth, startHeight and startRotation hold the selected
     * widget's content size and rotation at that moment.
     */
    private var pinchStartX = 0f
    private var pinchStartY = 0f
    private var startWidth = 0
    private var startHeight = 0
    private var startRotation = 0f

    /**
     * Returns true when the item is shown or already present, and false only when a builder
     * rejects it. Audio never creates a widget. A second add of an item whose id matches an
     * existing widget is a no-op that still reports true.
     */
    fun addResourceItem(item: ResourceItem): Boolean {
        if (item is ResourceItem.AudioItem) {
            handleAudioItem(item)
            return true
        }
        // 已经添加则直接返回
        if (findWidgetByResourceItem(item) != null) {
            LogUtil.logWithLong("item has added ", item.id, logTag)
            return true
        }

        KLog.i(logTag, "doAddResourceItem: item=$item")
        val result = when (item) {
            is ResourceItem.TextItem -> {
                addTextWidget(item)
            }

            is ResourceItem.ImageItem -> {
                addImgWidget(item)
            }

            is ResourceItem.WidgetItem -> {
                addWebWidget(item)
            }

            is ResourceItem.AudioItem -> {
                true
            }

            is ResourceItem.VideoItem -> {
                addVideoWidget(item)
            }
        }
        LogUtils.logWithFlag("doAddResourceItem: doAddResourceItemResult = ", logTag, result)
        return result
    }

    /**
     * Without playInfo nothing happens. When the show type includes DirectOnScreen the item plays
     * at once. Otherwise any player already running for the item is stopped and nothing starts
     * here.
     */
    fun handleAudioItem(item: ResourceItem.AudioItem) {
        item.playInfo?.let {
            val eventType = ShowType.fromValue(it.showType)
            val contains = eventType.contains(ShowType.DirectOnScreen)
            if (!contains) {
                KLog.i(logTag, "wait for event to play audio")
                stopAudio(item)
                return
            }

            playAudio(item)
        }

        KLog.d(logTag, "handleAudioItem play audio direct show $item")
    }

    /**
     * Fails without adding anything when the item's bitmap size cannot be decoded.
     */
    private fun addTextWidget(item: ResourceItem.TextItem): Boolean {
        KLog.i(logTag, "addTextWidget: ")
        val minSize = WidgetView.DEFAULT_MIN_SIZE


        val bitmapSizeCache = BitmapSizeUtils.decodeSize(item.path)

        return if (bitmapSizeCache != null) {
            // Only an item with no stored size gets a default. Its content takes the bitmap's
            // pixel size, and it is placed 113dp from the left and vertically centred in
            // landscape, or centred on both axes in portrait.
            if (item.w == 0 && item.h == 0) {
                item.w = bitmapSizeCache.first
                item.h = bitmapSizeCache.second
                if (isLand) {
                    item.x1 = DisplayUtils.dpToPxInt(113)
                    item.y1 = height / 2 - item.h / 2
                } else {
                    item.x = width / 2 - item.w / 2
                    item.y = height / 2 - item.h / 2
                }
            }
            addWidgetView(
                AppCompatImageView(context).apply {
                    id = generateViewId()
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    scaleType = ImageView.ScaleType.FIT_XY
                },
                ChildMode.FIXED_RATIO,
                item,
                minSize, minSize
            )

            true
        } else {
            false
        }
    }

    /**
     * Returns false, adding nothing, when the video overlay manager cannot be reached or the
     * capacity policy refuses the source.
     */
    private fun addVideoWidget(item: ResourceItem.VideoItem): Boolean {
        KLog.i(logTag, "addVideoWidget: ")
        // 快速失败
        val videoOverlayManager = runCatching {
            TextureFrameFacade.getInstance().getVideoOverlayManager()
        }.getOrNull() ?: return false
        val sourceMetadata = VideoCapacityPolicy.readMetadata(item.path)
        // Unreadable metadata is treated as a FileUnavailable rejection before the capacity check
        // is consulted.
        val preflightDecision = if (sourceMetadata == null) {
            VideoCapacityDecision(false, VideoCapacityRejectReason.FileUnavailable)
        } else {
            VideoCapacityPolicy.checkVideoCapacity(sourceMetadata, videoOverlayManager.getStats())
        }

        if (preflightDecision.allowed.not()) {
            // The limit toast appears only when the decision carries a reason, but the rejection
            // is logged and returned either way.
            preflightDecision.reason?.let {
                showToast(
                    getLocalizedString(
                        com.yy.yycampro.homelibrary.R.string.preview_video_source_limit_tips,
                        this
                    ),
                    false
                )
            }
            KLog.e(logTag, "addVideoWidget rejected, reason=${preflightDecision.reason}, path=${item.path}")
            return false
        }

        // Default width is 180dp and height follows the source's aspect ratio. For example, if
        // 180dp is 540px, a 1920×1080 source gives 540 × 1080 / 1920 = 303px. The fixed 101dp
        // fallback is used when metadata has no usable dimensions.
        if (item.w == 0 && item.h == 0) {
            val metadata = VideoCapacityPolicy.readMetadata(item.path)
            KLog.i(logTag, "addVideoWidget: source=${item.path}, meta=$metadata")
            val width = DisplayUtils.dpToPxInt(180)
            val height = if (metadata != null && metadata.width > 0 && metadata.height > 0) {
                (width.toFloat() * metadata.height / metadata.width).toInt()
            } else {
                DisplayUtils.dpToPxInt(101)
            }
            item.w = width
            item.h = height
            if (isLand) {
                item.x1 = DisplayUtils.dpToPxInt(113)
                item.y1 = this.height / 2 - item.h / 2
            } else {
                item.x = this.width / 2 - item.w / 2
                item.y = this.height / 2 - item.h / 2
            }
        }
        KLog.i(logTag, "addVideoWidget: source=${item.path}, w=${item.w}, h=${item.h}")
        val minSize = WidgetView.DEFAULT_MIN_SIZE
        addWidgetView(
            CustomVideoView(context, null),
            ChildMode.FIXED_RATIO,
            item,
            minSize, minSize
        )
        return true
    }

    /**
     * Always reports true, even when the bitmap size cannot be read. In that case the content view
     * gets no layout params or scale type here.
     */
    private fun addImgWidget(item: ResourceItem.ImageItem): Boolean {
        KLog.i(logTag, "addImgWidget: ")
        val minSize = WidgetView.DEFAULT_MIN_SIZE
        // A new image gets a 150dp square content area, placed like the text widget before the
        // aspect adjustment below.
        if (item.w == 0 && item.h == 0) {
            item.w = DisplayUtils.dpToPxInt(150)
            item.h = DisplayUtils.dpToPxInt(150)
            if (isLand) {
                item.x1 = DisplayUtils.dpToPxInt(113)
                item.y1 = this.height / 2 - item.h / 2
            } else {
                item.x = this.width / 2 - item.w / 2
                item.y = this.height / 2 - item.h / 2
            }
        }
        val file = item.path
        val imgWidget = AppCompatImageView(context).apply {
            id = View.generateViewId()
        }
        // 查询图片尺寸
        val bounds = BitmapSizeUtils.decodeSize(file)

        if (bounds != null) {
            // 按图片宽高比调整内容区尺寸
            if (item.h > WidgetView.ICON_SIZE && item.w > WidgetView.ICON_SIZE) {
                val ratio = bounds.first.toFloat() / bounds.second.toFloat()
                if (bounds.first > bounds.second) {
                    item.w = ((item.h - WidgetView.ICON_SIZE) * ratio).toInt() + WidgetView.ICON_SIZE
                } else {
                    item.h = ((item.w - WidgetView.ICON_SIZE) / ratio).toInt() + WidgetView.ICON_SIZE
                }
            }
            imgWidget.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imgWidget.scaleType = ImageView.ScaleType.FIT_XY
        } else {
            KLog.e(logTag, "addImgWidget: bitmap is null. path=$file")
        }
        addWidgetView(imgWidget, ChildMode.FIXED_RATIO, item, minSize, minSize)
        return true
    }

    private fun addWebWidget(item: ResourceItem.WidgetItem): Boolean {
        KLog.i(logTag, "addWebWidget: ")
        // Chat widgets are marked on the web view. The page's initial zoom falls back to 0.6 when
        // the item has none.
        val webView = NoTouchWebView(context).apply {
            chat = item.type == "CHAT"
            initialZoomScale = item.webZoomScale ?: 0.6f
            loadUrl(item.url)
        }
        // When the floating window is showing, chat and client web URL items are also mirrored
        // into it. Other types are shown only in the workspace.
        if (FloatWindowManager.getInstance(webView.context).floatRootView != null) {
            if (item.type == "CHAT") {
                FloatWindowManager.getInstance(webView.context)
                    .showChatWidget(item)
            } else if (item.type == "CLIENT_WEB_URL") {
                FloatWindowManager.getInstance(webView.context)
                    .addWebWidget(item)
            }
        }
        // Defaults apply only to an item with no stored size. In portrait the widget sits 32dp
        // from the left with its bottom 91dp above the workspace bottom. Rotation is reset to 0
        // only in this default case.
        if (item.w == 0 && item.h == 0) {
            item.w = DisplayUtils.dpToPxInt(216) // 宽度默认216
            item.h = DisplayUtils.dpToPxInt(297) // 高度默认297
            if (isLand) {
                item.x1 = DisplayUtils.dpToPxInt(113) // 距离左侧 113dp
                item.y1 = this.height / 2 - item.h / 2 // 垂直居中
            } else {
                item.x = DisplayUtils.dpToPxInt(32)
                item.y = this.height - item.h - DisplayUtils.dpToPxInt(91)
            }
            item.r = 0
        }

        // Free-resize widgets get their own minimum content size instead of
        // WidgetView.DEFAULT_MIN_SIZE, which the fixed-ratio builders use.
        val minW = DisplayUtils.dpToPxInt(120)
        val minH = DisplayUtils.dpToPxInt(50)

        // 网页/组件支持自由缩放
        addWidgetView(
            webView,
            ChildMode.FREE_RESIZE,
            item,
            minW, minH
        )

        return true
    }

    /**
     * 添加组件
     * @param mode FIXED_RATIO=固定比例(图片/视频/文字), FREE_RESIZE=自由缩放(组件)
     * @param minWidth 最小宽度
     * @param minHeight 最小高度
     */
    fun addWidgetView(
        view: View,
        mode: ChildMode,
        item: ResourceItem,
        minWidth: Int,
        minHeight: Int,
    ) {
        // The frame class follows the item type. Text and images share ImageWidgetView, videos use
        // VideoWidgetView, and every other type uses WebWidgetView.
        val child = when (item) {
            is ResourceItem.TextItem, is ResourceItem.ImageItem -> {
                ImageWidgetView(context, null)
            }

            is ResourceItem.VideoItem -> {
                VideoWidgetView(context, null)
            }

            else -> {
                WebWidgetView(context)
            }
        }.apply {
            this.minWidth = minWidth
            this.minHeight = minHeight
        }

        // item.w and item.h describe the content only. The frame adds ICON_SIZE in each dimension
        // for the handles around it, and the translations below shift back by HALF_ICON_SIZE so
        // the content lands on the stored canvas position.
        val expectedWidth = item.w + WidgetView.ICON_SIZE
        val expectedHeight = item.h + WidgetView.ICON_SIZE
        child.ratioLocked = mode == ChildMode.FIXED_RATIO
        // The aspect ratio is taken from the stored content size, so a widget restored with a
        // saved size keeps that ratio during pinch scaling.
        child.aspectRatio = item.w.toFloat() / item.h
        // The frame is pinned to the parent's top-left corner, so the position comes entirely from
        // translationX and translationY.
        val layoutParams = ConstraintLayout.LayoutParams(expectedWidth, expectedHeight).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        }
        child.layoutParams = layoutParams
        val (canvasX, canvasY) = computeWidgetPosition(item, expectedWidth, expectedHeight)
        child.translationX = canvasX.toFloat() - WidgetView.HALF_ICON_SIZE
        child.translationY = canvasY.toFloat() - WidgetView.HALF_ICON_SIZE
        child.rotation = item.r.toFloat()
        child.updateParentSize(width, height)

        child.setCustomContent(view, item)

        // Delete clicks and show-time expiry both remove the widget through WorkspaceRemovalTask,
        // with the two arguments passed in opposite orders.
        child.onDeleteClick = WorkspaceRemovalTask(child, this)

        child.onShowTimeEnd = WorkspaceRemovalTask(this, child)

        child.setIsInnerView(true)
        // Uses the child count before insertion, so a new widget gets the highest z order and is
        // added last, which puts it on top for drawing and for findWidgetAt.
        child.zOrder = childCount

        if (previewMode) {
            child.setPreviewMode(true)
        }

        addView(child, childCount)
        // Selecting the new widget also fires onWidgetSelected for its item.
        selectWidget(child)

        child.id
    }

    /**
     * A stored coordinate of 0 counts as unset and is replaced by a default: 113dp from the left
     * in landscape, or centred in portrait. For example, a 400px-wide frame in a 1080px-wide
     * portrait workspace gets x = (1080 − 400) / 2 = 340. Landscape reads x1/y1 and portrait reads
     * x/y, so each orientation keeps separate coordinates.
     */
    fun computeWidgetPosition(item: ResourceItem, width: Int, height: Int): Pair<Int, Int> {
        return if (isLand) {
            val canvasX = if (item.x1 == 0) DisplayUtils.dpToPxInt(113) else item.x1
            val canvasY = if (item.y1 == 0) (this.height - height) / 2 else item.y1
            canvasX to canvasY
        } else {
            val canvasX = if (item.x == 0) (this.width - width) / 2 else item.x
            val canvasY = if (item.y == 0) (this.height - height) / 2 else item.y
            canvasX to canvasY
        }
    }

    /**
     * Re-places every widget from its item's coordinates for the current orientation, using the
     * frame's current measured size, then calls onStart so the widget refreshes after the move.
     * Children without a resource item only get the new parent size.
     */
    private fun updateAllWidgetsForOrientation() {
        for (index in 0 until childCount) {
            val child = getChildAt(index) as? WidgetView ?: continue
            child.updateParentSize(width, height)
            val item = child.resourceItem ?: continue
            val (canvasX, canvasY) = computeWidgetPosition(item, child.width, child.height)
            child.translationX = canvasX.toFloat() - WidgetView.HALF_ICON_SIZE
            child.translationY = canvasY.toFloat() - WidgetView.HALF_ICON_SIZE
            child.onStart()
        }
    }

    /**
     * Does nothing when the widget is already selected, so the callback does not fire twice.
     * Passing null clears the selection and reports null.
     */
    fun selectWidget(widget: WidgetView?) {
        if (currentSelectedView == widget) return
        currentSelectedView?.setSelectedState(false)
        currentSelectedView = widget
        widget?.setSelectedState(true)

        onWidgetSelected?.invoke(widget?.resourceItem)
    }

    /**
     * Hit-tests from the last child to the first, so the topmost visible widget wins when frames
     * overlap. Coordinates are in this view's space, and child.x and child.y already include the
     * translation.
     */
    fun findWidgetAt(x: Float, y: Float): WidgetView? {
        for (index in childCount - 1 downTo 0) {
            val child = getChildAt(index)
            if (child !is WidgetView) continue
            if (child.visibility != VISIBLE) continue

            val rotation = child.rotation

            // 未发生旋转
            if (rotation == 0f) {
                if (x >= child.x &&
                    x <= child.x + child.width &&
                    y >= child.y &&
                    y <= child.y + child.height
                ) {
                    return child
                }
                continue
            }

            // For rotated frames, the point is taken into the frame's unrotated local space around
            // its centre, assuming the default pivot at the view centre. Example: a 200×100 frame
            // at 90°, with the point 80px below the centre: dx = 0 and dy = 80, which gives localX
            // = 80 and localY = 0. That is inside because |80| ≤ 100 and 0 ≤ 50.
            val w = child.width.toFloat()
            val h = child.height.toFloat()

            // 以组件视觉中心为局部坐标系原点
            val cx = child.x + w / 2f
            val cy = child.y + h / 2f
            val dx = x - cx
            val dy = y - cy

            // 逆向旋转：worldToLocal = R(-θ) × （worldPoint - center）
            val rad = Math.toRadians(rotation.toDouble())
            val cos = cos(rad) // worldToLocal
            val sin = sin(rad) // worldToLocal

            val localX = dx * cos + dy * sin
            val localY = -dx * sin + dy * cos

            if (localX >= -w / 2f && localX <= w / 2f &&
                localY >= -h / 2f && localY <= h / 2f
            ) {
                return child
            }
        }
        return null
    }

    inner class TouchGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Reports interest in every gesture start so that taps and double taps are recognised.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        /**
         * Taps on a widget do nothing here because ACTION_DOWN already selected it. A blank tap in
         * preview mode clears the selection and notifies onBlankAreaTap. Outside preview mode it
         * opens the resource library on the home activity, but only when the library fragment is
         * not already resumed.
         */
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            val touchedX = event.x
            val touchedY = event.y
            val touchedView = findWidgetAt(touchedX, touchedY)
            if (touchedView == null) {
                LogUtils.logWithFlag("onSingleTapUp: 点击了空白: ", logTag, ResourceLibraryFragment.resumed)
                if (previewMode) {
                    selectWidget(null)
                    onBlankAreaTap?.invoke()
                } else {
                    if (ResourceLibraryFragment.resumed.not()) {
                        ActivityTracker.currentActivity.let { activity ->
                            if (activity is HomeActivity) {
                                KLog.i("HomeActivity", "setResourceLibraryVisible true")
                                activity.viewModel.showResourceLibrary(activity.supportFragmentManager)
                            }
                        }
                    }
                }
            }
            return true
        }

        /**
         * A double tap calls onStop on the topmost widget under the finger and is ignored on blank
         * space.
         */
        override fun onDoubleTap(event: MotionEvent): Boolean {
            val touchedX = event.x
            val touchedY = event.y
            findWidgetAt(touchedX, touchedY)?.onStop()
            return true
        }
    }

    /**
     * When touch handling is off the workspace never intercepts, so children keep their own
     * touches. onTouchEvent likewise returns false so the event passes on.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        if (touchHandlingEnabled.not()) return false
        return super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (touchHandlingEnabled.not()) return false

        // The gesture detector sees every event first, so taps and double taps are detected
        // alongside the drag and pinch handling below.
        gestureDetector.onTouchEvent(event)

        val action = event.action and MotionEvent.ACTION_MASK

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Drag deltas use raw screen coordinates, while the hit test uses view-local
                // coordinates.
                lastRawX = event.rawX
                lastRawY = event.rawY

                val downX = event.rawX
                val downY = event.rawY

                val touchedView = findWidgetAt(event.x, event.y)
                // Touching a widget selects it and arms dragging. Touching blank space leaves the
                // selection unchanged but disables dragging.
                if (touchedView != null) {
                    selectWidget(touchedView)
                    touchMode = dragMode // 准备移动
                } else {
                    touchMode = 0
                }
                return true
            }

            // A second finger only starts a pinch when a widget is selected. Size is recorded
            // without ICON_SIZE so scaling works on content dimensions.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val widget = currentSelectedView ?: return true

                // 双指按下，准备缩放或旋转
                touchMode = pinchStartMode
                pinchStartX = ZoomScripts.getPinchDistance(event)
                pinchStartY = ZoomScripts.getRotationAngle(event)
                startWidth = widget.width - WidgetView.ICON_SIZE
                startHeight = widget.height - WidgetView.ICON_SIZE
                startRotation = widget.rotation

                return true
            }

            // Lifting one of two fingers ends the pinch and returns to idle, so the remaining
            // finger does not resume dragging. onStart is called only after a scale; a rotation
            // ends without it.
            MotionEvent.ACTION_POINTER_UP -> {
                val pinchEnded = touchMode == pinchScaleMode
                touchMode = 0
                if (pinchEnded) {
                    currentSelectedView?.onStart()
                }
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val widget = currentSelectedView ?: return true

                // Dragging moves the widget by the finger delta since the last event. Its stored
                // coordinates are not written here, and ACTION_UP only asks the library service to
                // update items of that type.
                if (touchMode == dragMode) {
                    // 单指拖动进行位移
                    val dx = event.rawX - lastRawX
                    val dy = event.rawY - lastRawY

                    widget.translationX += dx
                    widget.translationY += dy

                    lastRawX = event.rawX
                    lastRawY = event.rawY
                    widget.onSizePositionChanging()
                    return true
                }

                if (event.pointerCount == 2) {

                    val currentDist = ZoomScripts.getPinchDistance(event)
                    val currentAngle = ZoomScripts.getRotationAngle(event)

                    // The pinch commits to one kind on its first clear movement. A distance change
                    // over 20px means scale; otherwise an angle change over 2 means rotate, and
                    // distance takes priority when both pass. Once committed it does not switch
                    // for the rest of the pinch.
                    if (touchMode == pinchStartMode) {
                        val distDiff = Math.abs(currentDist - pinchStartX)
                        val angleDiff = Math.abs(currentAngle - pinchStartY)

                        if (distDiff > 20f) {
                            touchMode = pinchScaleMode
                        } else if (angleDiff > 2f) {
                            touchMode = pinchRotateMode
                        }
                    }

                    // The target size is always computed from the size at pinch start times the
                    // distance ratio, so errors do not build up. For example, startWidth 300 with
                    // the fingers going from 200 to 300 apart gives a factor of 1.5 and a width of
                    // 450. With a ratio of 1.5 the locked height is 300.
                    if (touchMode == pinchScaleMode) {
                        val startContentW = widget.width - WidgetView.ICON_SIZE
                        val startContentH = widget.height - WidgetView.ICON_SIZE

                        val scaleFactor = currentDist / pinchStartX

                        var targetContentW = (startWidth * scaleFactor).toInt()
                        var targetContentH = (startHeight * scaleFactor).toInt()

                        if (widget.ratioLocked) {
                            targetContentH = (targetContentW / widget.aspectRatio).toInt()
                        }
                        // Half of the change from the current size is taken off the translation so
                        // the frame grows or shrinks around its centre. For example, going from a
                        // current width of 400 to 450 shifts the frame 25px left.
                        val appliedScaleX = (targetContentW - startContentW) / 2f
                        val appliedScaleY = (targetContentH - startContentH) / 2f

                        // Any step whose target falls outside the minimum size or 16000px on
                        // either axis is skipped entirely, leaving size and position unchanged.
                        if (targetContentW in widget.minWidth..16000 && targetContentH in widget.minHeight..16000) {
                            widget.translationX -= appliedScaleX
                            widget.translationY -= appliedScaleY
                            val layoutParams = widget.layoutParams
                            layoutParams.width = max(targetContentW, widget.minWidth) + WidgetView.ICON_SIZE
                            layoutParams.height = max(targetContentH, widget.minHeight) + WidgetView.ICON_SIZE
                            widget.layoutParams = layoutParams
                            widget.onSizePositionChanging()
                        }
                        return true
                    }

                    if (touchMode == pinchRotateMode) {
                        // The angle delta since pinch start is added to the starting rotation,
                        // which the View treats as degrees.
                        val newRotation = startRotation + (currentAngle - pinchStartY)
                        widget.rotation = newRotation
                        widget.onRotationChanged()
                        return true
                    }
                }
                return true
            }

            MotionEvent.ACTION_UP -> {
                // Only a finished drag triggers a save request, which goes to the library service
                // as an update for the moved item's resource type. Taps, pinches and rotations end
                // here without one.
                val needSave = touchMode == dragMode
                touchMode = 0
                val selectedView = currentSelectedView
                if (needSave && selectedView != null) {
                    val resType = when (selectedView.resourceItem) {
                        is ResourceItem.TextItem ->
                            ResourceType.TextType

                        is ResourceItem.ImageItem ->
                            ResourceType.ImageType

                        is ResourceItem.WidgetItem ->
                            ResourceType.WidgetType

                        is ResourceItem.AudioItem ->
                            ResourceType.AudioType

                        is ResourceItem.VideoItem ->
                            ResourceType.VideoType

                        null -> null
                    }
                    if (resType != null) {
                        AxisCenter.serviceLookup.getService(IResourceLibraryService::class.java)
                            ?.updateItems(resType)
                    }
                }
                return true
            }
        }
        return true
    }

    /**
     * 启动音频播放调度协程，按 showTime 处理自动停播
     */
    suspend fun scheduleAudioPlay(item: ResourceItem.AudioItem) {
        val id = item.id
        audioJobs.remove(id)?.cancel()
        val playInfo = item.playInfo
        val delayTime = playInfo?.delayTime ?: 0
        val showTime = playInfo?.showTime ?: 0
        // After detach the scope is null, so jobs scheduled then fall back to the shared main
        // scope.
        val runningScope = scope ?: CoroutineScopes.mainScope
        if (showTime <= 0) {
            val newJob = runningScope.launch {
                if (delayTime > 0) {
                    delay(delayTime.toLong())
                }
                playAudio(item)
            }
            audioJobs[id] = newJob
            return
        }

        val deferredAudio = runningScope.async {
            if (delayTime > 0) {
                delay(delayTime.toLong())
            }
            playAudio(item)
            delay(showTime.toLong())
            stopAudio(item)
        }
        audioJobs[id] = deferredAudio
        try {
            deferredAudio.await()
        } finally {
            deferredAudio.cancel()
            if (audioJobs[id] === deferredAudio) {
                audioJobs.remove(id)
            }
        }
    }

    /**
     * An existing player for the id is resumed rather than recreated, so playing twice never opens
     * the file twice. A new player is opened at volume 100, loops, is published, and is stored
     * only after it starts. The Thunder audio settings below are applied only when a new player is
     * created.
     */
    fun playAudio(item: ResourceItem.AudioItem) {
        val playerExisted = audioPlayers[item.id]
        if (playerExisted != null) {
            KLog.i(logTag, "playAudio reuse existing player, id=${item.id}")
            playerExisted.play()
            return
        }
        // 使用 ThunderAudioFilePlayer 播放
        val audioPath = item.path
        KLog.i(logTag, "playAudio audioPath=$audioPath, id=${item.id}")

        val thunderApi = AxisCenter.serviceLookup.getService(IThunderApi::class.java) ?: run {
            KLog.i(logTag, "playAudio skipped: IThunderApi=null")
            return
        }
        val audioPlayer = thunderApi.createAudioFilePlayer() ?: run {
            KLog.i(logTag, "playAudio skipped: audioPlayer=null")
            return
        }
        audioPlayer.open(audioPath)
        audioPlayer.setPlayVolume(100)
        audioPlayer.setMixStandard(true)
        audioPlayer.setLooping(-1)
        audioPlayer.enablePublish(true)
        audioPlayer.play()
        thunderApi.setAudioConfig(4, 0, 0)
        thunderApi.setAudioSourceType(2)
        audioPlayers[item.id] = audioPlayer
    }

    /**
     * The player is removed from the map before it is stopped, so a failure while stopping or
     * destroying still drops it. Ids with no player are ignored.
     */
    fun stopAudio(item: ResourceItem.AudioItem) {
        audioPlayers.remove(item.id)?.let { audioPlayer ->
            LogUtil.logWithLong("stopAudio id=", item.id, logTag)
            runCatching {
                audioPlayer.stop()
                audioPlayer.destroyAudioFilePlayer()
            }.onFailure {
                LogUtil.logWithText("stopAudio error: ", it.message, logTag)
            }
        }
    }

    /**
     * Records each player's publish volume, with negative readings treated as 100, then mutes
     * publishing for every recorded id. The returned map is meant for restoreAudioVolumes. Any
     * failure yields an empty map.
     */
    fun suspendAudioVolumes(): Map<Long, Int> {
        if (audioPlayers.isEmpty()) {
            return emptyMap()
        }
        return runCatching {
            buildMap {
                // 收集当前音量：各资源独立，不做全局覆盖
                audioPlayers.forEach { (resourceId, player) ->
                    put(resourceId, player.getPlayerPublishVolume().takeIf { it >= 0 } ?: 100)
                }
                keys.forEach { resourceId ->
                    audioPlayers[resourceId]?.setPlayerPublishVolume(0)
                    KLog.i(logTag, "suspendAudioMaterialsTemporarily: mute publish id=$resourceId")
                }
            }
        }.getOrElse {
            KLog.w(logTag, "suspendAudioMaterialsTemporarily: mute audio materials failed", it)
            emptyMap()
        }
    }

    /**
     * Restores volumes only for ids that still have a player. Players created after the suspend
     * keep their own volume.
     */
    fun restoreAudioVolumes(suspendedVolumes: Map<Long, Int>) {
        if (suspendedVolumes.isEmpty()) {
            return
        }
        runCatching {
            suspendedVolumes.forEach { (resourceId, volume) ->
                // 按 item id 逐一恢复，避免音量串到其他资源
                audioPlayers[resourceId]?.let { player ->
                    player.setPlayerPublishVolume(volume)
                    KLog.i(logTag, "resumeAudioMaterialsTemporarily: restore publish id=$resourceId volume=$volume")
                }
            }
        }.onFailure {
            KLog.w(logTag, "resumeAudioMaterialsTemporarily: restore audio materials failed", it)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh scope is created on every attach, and any earlier one is cancelled first. The
        // SupervisorJob keeps one failing collector from cancelling the other.
        scope?.cancel()
        this.scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

        scope?.launch {
            val service = AxisCenter.serviceLookup.getService(IResourceLibraryService::class.java)
                ?: return@launch
            // Each text re-edit event carries a widget id, whose frame is then resized to the new
            // bitmap.
            service.reEditText?.collect {
                LogUtil.logWithLong("onAttachedToWindow: edit text change: ", it, logTag)
                updateImgById(it)
            }
        }
        scope?.launch {
            StartModeRepo.getInstance().isInQRScan.collect { isInQRScan ->
                val api = TextureFrameFacade.getInstance()
                val controller = api.getOverlayController()
                // The paused flag is read under the controller's lock, and setPaused is called
                // only when it differs from the scan state.
                val paused = synchronized(controller.lock) { controller.paused }
                if (isInQRScan && paused.not()) {
                    controller.setPaused(true)
                } else if (isInQRScan.not() && paused) {
                    controller.setPaused(false)
                }
                // Pauses overlay video while scanning and resumes the players that should play,
                // synced to their shared position, once the scan ends.
                api.getVideoOverlayManager().setStreamRenderingPaused(isInQRScan)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        KLog.i(logTag, "onConfigurationChanged: ${newConfig?.orientation}")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        KLog.i(logTag, "onDetachedFromWindow: release audio players & scope")
        // Jobs are cancelled before players are destroyed, so no pending schedule can play a
        // released player. Nulling the scope sends later schedules to the shared main scope.
        audioJobs.values.forEach { it.cancel() }
        audioJobs.clear()
        audioPlayers.values.forEach {
            runCatching {
                it.stop()
                it.destroyAudioFilePlayer()
            }.onFailure {
                LogUtil.logWithText("onDetachedFromWindow stopAudio error: ", it.message, logTag)
            }
        }
        audioPlayers.clear()
        scope?.cancel()
        scope = null
    }

    /**
     * Resizes every widget with a matching id to the re-edited bitmap. The current content width
     * is kept and the height follows the new ratio. Example: 240px content for a 400×200 bitmap
     * gives a height of 120. If the result is below DEFAULT_MIN_SIZE, the height is set to that
     * minimum and the width becomes twice it.
     */
    private fun updateImgById(id: Long) {
        KLog.i(logTag, "updateImgById: id=$id")
        for (index in 0 until childCount) {
            val child = getChildAt(index) as? WidgetView ?: continue
            if (child.widgetId != id) continue
            val item = child.resourceItem ?: continue
            val path = when (item) {
                is ResourceItem.TextItem -> item.path
                is ResourceItem.ImageItem -> item.path
                else -> ""
            }
            val bmSize = BitmapSizeUtils.decodeSize(path)
            KLog.i(logTag, "updateImgById: is=$id, path=$path, bmSize=$bmSize")
            if (bmSize != null) {
                child.aspectRatio = bmSize.first.toFloat() / bmSize.second.toFloat()
                var expectedBitmapH = WidgetView.DEFAULT_MIN_SIZE
                var expectedBitmapW = child.width - WidgetView.ICON_SIZE
                // Layout is left unchanged while the frame has no width yet, but onStart still
                // runs.
                if (expectedBitmapW > 0 && bmSize.first > 0) {
                    val expectedH = (expectedBitmapW * (bmSize.second.toFloat() / bmSize.first.toFloat())).toInt()
                    if (expectedH < WidgetView.DEFAULT_MIN_SIZE) {
                        expectedBitmapW = (expectedBitmapH * (bmSize.first.toFloat() / bmSize.second.toFloat())).toInt()
                    } else {
                        expectedBitmapH = expectedH
                    }
                    val layoutParams = child.layoutParams
                    layoutParams.width = expectedBitmapW + WidgetView.ICON_SIZE
                    layoutParams.height = expectedBitmapH + WidgetView.ICON_SIZE
                    child.layoutParams = layoutParams
                }
                child.onStart()
            }
        }
    }

    /**
     * Returns the first child, counting from the bottom, whose item id matches. deleteWidget
     * instead picks the topmost child by widgetId.
     */
    fun findWidgetByResourceItem(
        item: ResourceItem,
    ): WidgetView? {
        for (index in 0 until childCount) {
            val widget = getChildAt(index)
            if (widget is WidgetView) {
                if (item.id == widget.resourceItem?.id) {
                    return widget
                }
            }
        }
        LogUtil.logWithLong("findWidgetByResourceItem NULL: ", item.id, logTag)
        return null
    }

    /**
     * Disabling touch saves the selection and clears it. Enabling touch restores that saved
     * widget, if any, and applies the mask background.
     */
    fun setTouchEnabled(enabled: Boolean) {
        LogUtils.logWithFlag("setTouchEnabled: enabled=", logTag, enabled)
        touchHandlingEnabled = enabled
        if (enabled) {
            setBackgroundColor(context.getColor(com.yy.yycampro.homelibrary.R.color.mask_black_50_color))
            savedSelectedView?.let { selectWidget(it) }
        } else {
            setBackgroundColor(Color.TRANSPARENT)
            savedSelectedView = currentSelectedView
            selectWidget(null)
        }
        requestLayout()
    }

    /**
     * Audio items have no widget: their scheduling job is cancelled and their player stopped. For
     * other items, the topmost widget with that id goes through the same removal path as its
     * delete button, and an unknown id is ignored.
     */
    fun deleteWidget(item: ResourceItem?) {
        KLog.i(logTag, "deleteWidget: item=$item")
        if (item == null) return

        if (item is ResourceItem.AudioItem) {
            audioJobs.remove(item.id)?.cancel()
            stopAudio(item)
            return
        }

        val widget = (0 until childCount)
            .mapNotNull { getChildAt(it) as? WidgetView }
            .lastOrNull { it.widgetId == item.id }

        widget?.onDeleteClick?.invoke()
    }

    /**
     * Reports true when no widget exists for the item, so only a widget that is present and not
     * VISIBLE counts as hidden.
     */
    fun isWidgetVisible(item: ResourceItem): Boolean {
        val widget = findWidgetByResourceItem(item)
        return (widget?.visibility ?: VISIBLE) == VISIBLE
    }

    /**
     * Moves the widget one step down in child order, which changes both drawing order and hit-test
     * priority. Its zOrder is swapped with the neighbour it passes. Index 0 is already the bottom,
     * so nothing happens there.
     */
    fun sendWidgetBackward(item: ResourceItem) {
        val widget = findWidgetByResourceItem(item) ?: return
        val index = indexOfChild(widget)
        if (index <= 0) return
        val targetIndex = index - 1
        val targetWidget = getChildAt(targetIndex) as? WidgetView

        // set z-index
        if (targetWidget != null) {
            val tempZ = widget.zOrder
            widget.zOrder = targetWidget.zOrder
            targetWidget.zOrder = tempZ
        }

        removeView(widget)
        addView(widget, targetIndex)
    }

    /**
     * Mirror of sendWidgetBackward: moves the widget one step up and swaps zOrder with the
     * neighbour it passes. Nothing happens when it is already the last, topmost child.
     */
    fun bringWidgetForward(item: ResourceItem) {
        val widget = findWidgetByResourceItem(item) ?: return
        val index = indexOfChild(widget)
        if (index >= childCount - 1) return
        val targetIndex = index + 1
        val targetWidget = getChildAt(targetIndex) as? WidgetView

        // set z-index
        if (targetWidget != null) {
            val tempZ = widget.zOrder
            widget.zOrder = targetWidget.zOrder
            targetWidget.zOrder = tempZ
        }

        removeView(widget)
        addView(widget, targetIndex)
    }
}
