/*
 * Provides an abstract FrameLayout base for editable workspace widgets. It wraps subclass content
 * in `container` and overlays a border, a delete button, a resize handle, an optional custom
 * button and a row of show-type indicators; these appear only when the widget is selected in
 * preview mode. `setCustomContent` must be called once after construction. It binds the
 * ResourceItem, attaches the content, sets the first render state from the show type, and starts a
 * coroutine that drives `needRenderFlow` from the live state and the start type. Edits to
 * position, size and rotation are written back into the item, with the half-icon padding removed.
 * `playOnEvent` runs a timed show and hide, and `cleanup` cancels the shared scope and notifies
 * listeners.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview

import unnamed.UrlParamUtils
import unnamed.ShowEditMenuPopupParam
import unnamed.ImagePopupHelper
import unnamed.DispatchTask
import android.widget.TextView
import android.widget.PopupWindow
import android.view.LayoutInflater
import android.graphics.drawable.ColorDrawable
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceType
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ShowType
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.EventType
import com.yy.yycampro.home.databinding.PopupShowTypeIndicatorBinding
import com.yy.yycampro.home.R
import com.yy.yycampro.home.main.resourcelibrary.workspace.SingleWidgetPreview
import com.yy.yycampro.home.main.resourcelibrary.workspace.WorkspaceView
import com.yy.yycampro.home.main.ui.startway.ALlLiveState
import com.yy.yycampro.home.main.ui.startway.StartModeRepo

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

import tv.athena.klog.api.KLog

import unnamed.AxisCenter
import unnamed.DisplayUtils
import unnamed.LogFormatter
import unnamed.TouchResizeListener
import unnamed.WidgetLifecycleListener

/**
 * 组件基类
 *
 * 提供移动、缩放、旋转等编辑功能
 */
abstract class WidgetView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Copied from item.id by setCustomContent; it stays 0 until then.
     */
    var widgetId: Long = 0
    /**
     * A non-null value marks setCustomContent as done and blocks a second call; clearResource sets
     * it back to null.
     */
    var resourceItem: ResourceItem? = null

    // 播放协程
    private var playJob: Job? = null

    // 最小宽高
    var minWidth = 0
    var minHeight = 0

    // 层级
    var zOrder = 0

    // 设计分辨率
    var parentW = 0
    /**
     * Set only through updateParentSize; syncItemLayout copies both values into the item.
     */
    var parentH = 0

    // 当前宽高比
    var aspectRatio = 1f

    // 编辑模式相关的UI元素
    var container: FrameLayout          // 用于包裹客户实现的contentView
    /**
     * A 2dp white stroke over the whole content area, hidden unless setSelectedState shows it.
     */
    private val borderView: View
    private val deleteBtn: AppCompatImageView

    /**
     * Drags go to a TouchResizeListener that receives this view and four holder objects shared
     * across touch events.
     */
    private val resizeHandle: AppCompatImageView

    // 展示模式指示器容器
    private val showTypeIndicators: LinearLayout

    // 锁定宽高比标记
    var ratioLocked = false

    // 是否在预览模式
    private var previewMode = false

    // 是组件自己独立使用还是作为其它组件的内部组成
    var isInnerView = true

    /**
     * Uses a SupervisorJob, so one failing child does not cancel its siblings. The live-state
     * collector runs on Default, and playOnEvent switches to Main. The scope is cancelled by
     * cleanup and never recreated, so anything launched afterwards never runs.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Both flows start true. tryEmit on a MutableStateFlow always succeeds, and equal consecutive
     * values are conflated, so collectors see only changes.
     */
    val needRenderFlow = MutableStateFlow(true)
    val needVisibleFlow = MutableStateFlow(true)
    /**
     * Notified in setCustomContent and cleanup; cleared after the destroy notification.
     */
    private val listeners = mutableListOf<WidgetLifecycleListener>()

    // 控制地址
    var controlUrl = ""

    // 隐藏删除按钮
    var hideDeleteBtn = false

    // 自定义控制按钮
    private var customBtn: AppCompatImageView? = null

    /**
     * Runs only after the delete animation has ended and the widget has been removed from its
     * parent.
     */
    @JvmField
    var onDeleteClick: (() -> Unit)? = null // 删除按钮点击回调

    /**
     * This flag decides whether cleanup calls onWidgetDestroy and whether syncItemLayout writes
     * anything back.
     */
    fun setIsInnerView(isInner: Boolean) {
        KLog.i(TAG, "setIsInnerView: widgetId=$widgetId, $isInner")
        isInnerView = isInner
    }

    fun setCustomContent(contentView: View, item: ResourceItem) {
        // A one-shot binding: a second call only logs an error and changes nothing.
        if (resourceItem != null) {
            KLog.e(TAG, "setCustomContent: widgetId=$widgetId, 一个组件只能调用一次setCustomContent")
            return
        }
        resourceItem = item
        widgetId = item.id

        // 如果承载视频、图片等的组件，自己不会添加按钮
        if (resourceItem !is ResourceItem.ImageItem && resourceItem !is ResourceItem.VideoItem) {
            // Only item types other than image and video get this button. It starts GONE and
            // setSelectedState toggles it like the other controls.
            customBtn = createIconView(R.drawable.ic_custom).apply {
                val padding = DisplayUtils.dpToPxInt(6)
                setPadding(padding, padding, padding, padding)
                layoutParams = LayoutParams(
                    ICON_SIZE, ICON_SIZE
                ).apply {
                    gravity = Gravity.START or Gravity.BOTTOM
                    // The negative margins equal HALF_ICON_SIZE, the view's padding, so the icon's
                    // outer edges meet the view edge and its centre sits on the content's
                    // bottom-left corner.
                    bottomMargin = -ICON_MARGIN
                    leftMargin = -ICON_MARGIN
                }
                visibility = GONE

                setOnClickListener { anchor -> showEditMenu(anchor as AppCompatImageView) }
            }
            addView(customBtn)
        }

        KLog.i(TAG, "setCustomContent: widgetId=$widgetId, resourceItem=$resourceItem")
        // Any previous content is cleared. The new view goes in at index 0 and fills the container
        // (-1 is MATCH_PARENT).
        container.removeAllViews()
        container.addView(contentView, 0, LayoutParams(-1, -1))
        // The subclass hook runs after the content is attached. It runs before the initial render
        // state and before the live-state watcher starts.
        onCustomContentAttached(contentView, item)

        // 根据展示模式设置initialRenderState
        updateRenderStateByShowType()

        // 设置直播状态变化监听
        scope.launch {
            // Combine re-evaluates whenever either source emits. A missing start-way service is
            // treated as a constant 0. The result is true when live has started or the start type
            // equals 3, and each result replaces the render state set earlier. Collection lasts
            // until the scope is cancelled.
            val startWayRepoFlow = StartModeRepo.holder.get().allLiveState // 获取直播状态
            val startWayService = AxisCenter.instance.getService(IStartWayService::class.java) // 获取开播方式
            val startLiveTypeFlow = startWayService?.currentStartLiveType ?: flowOf(0)
            // 组合监听两个状态变化
            var hideJob: Job? = null
            combine(startWayRepoFlow, startLiveTypeFlow) { isLiveStarted, liveType ->
                isLiveStarted == ALlLiveState.Connected || liveType == 3
            }.collect { shouldShow ->
                val showTime = item.playInfo?.showTime ?: 0

                // For audio with a positive showTime, each emission renders at once and starts a
                // timer, replacing any earlier one, that turns rendering off. For example, showTime
                // 5000 shows the widget and hides it 5 s later. All other items just follow shouldShow.
                if (item is ResourceItem.AudioItem && showTime > 0) {
                    // 音频组件按展示时长播放
                    updateRenderState(shouldShow)
                    hideJob?.cancel()
                    hideJob = launch {
                        delay(showTime.toLong())
                        updateRenderState(false)
                    }
                } else updateRenderState(shouldShow)
            }
        }

        // Rebuilding is repeatable because updateShowTypeIndicators removes the old indicators
        // first.
        updateShowTypeIndicators(item)

        // 通知监听器组件已创建
        listeners.forEach {
            // Each listener gets its own try, so one throwing listener does not stop the rest from
            // being notified.
            try {
                it.onWidgetCreated()
            } catch (e: Exception) {
                KLog.e(TAG, "setCustomContent: widgetId=$widgetId, onWidgetCreated error: $e")
            }
        }
    }

    /**
     * The controls show only when the widget is selected and previewMode is on, so selecting
     * outside preview mode still hides them. hideDeleteBtn keeps the delete button hidden in every
     * case. Subclasses get the raw flags through onSelectedChanged.
     */
    open fun setSelectedState(selected: Boolean) {
        KLog.i(TAG, "setSelectedState: widgetId=$widgetId, isSelected=$selected")

        val visibility = if (selected && previewMode) VISIBLE else GONE
        borderView.visibility = visibility
        deleteBtn.visibility = if (hideDeleteBtn) GONE else visibility
        resizeHandle.visibility = visibility
        customBtn?.visibility = visibility
        videoSoundBtn?.visibility = visibility
        showTypeIndicators.visibility = visibility // 展示模式标记

        onSelectedChanged(selected, previewMode)
    }

    /**
     * Only visibility is pushed here. The stored flag affects the controls at the next
     * setSelectedState call.
     */
    fun setPreviewMode(previewMode: Boolean) {
        KLog.i(TAG, "setPreviewMode: widgetId=$widgetId, enabled=$previewMode")
        this.previewMode = previewMode
        if (previewMode) {
            updateViewVisible(true)
        } else {
            val startWayService =
                AxisCenter.instance.getService(IStartWayService::class.java) // 获取开播方式
            // The start type is read once, at call time, and is not observed. A missing service
            // counts as 0.
            val startLiveType = startWayService?.currentStartLiveType?.value ?: 0
            if (startLiveType == 1) {
                // 开播方式为 1 时始终显示
                updateViewVisible(true)
            } else {
                updateViewVisible(false)
            }
        }
    }

    /**
     * The default has no WebView; subclasses that host one override this.
     */
    open val webview: WebView?
        get() = null

    /**
     * Invoked on Main after playOnEvent's timed hide has run.
     */
    var onShowTimeEnd: (() -> Unit)? = null

    // 组件的渲染状态
    fun updateRenderState(isRender: Boolean) {
        KLog.d(TAG, "updateRenderState: widgetId=$widgetId, isRender=$isRender")
        needRenderFlow.tryEmit(isRender)
    }

    // 组件的显示状态
    fun updateViewVisible(isVisible: Boolean) {
        KLog.d(TAG, "updateViewVisible: widgetId=$widgetId, isVisible=$isVisible")
        needVisibleFlow.tryEmit(isVisible)
    }

    fun updateParentSize(parentW: Int, parentH: Int) {
        this.parentW = parentW
        this.parentH = parentH
        KLog.i(TAG, "updateParentSize: widgetId=$widgetId, parentW=$parentW, parentH=$parentH")
    }

    /**
     * The scope is cancelled first so no timer or collector can change render state while
     * listeners are told about the destroy. Clearing the list means a second cleanup notifies no
     * one. Only inner views get onWidgetDestroy.
     */
    open fun cleanup() {
        KLog.i(TAG, "cleanup: widgetId=$widgetId, resourceItem=$resourceItem")
        scope.cancel() // 取消所有协程

        // 通知监听器组件已销毁
        listeners.forEach {
            try {
                it.onWidgetDestroy()
            } catch (e: Exception) {
                KLog.e(TAG, "cleanup: widgetId=$widgetId, onWidgetDestroy error: $e")
            }
        }
        listeners.clear()

        if (isInnerView) {
            onWidgetDestroy()
        }
    }

    companion object {
        private const val TAG = "WidgetView"
        @JvmField
        val DEFAULT_MIN_SIZE = DisplayUtils.dpToPxInt(50) // 默认最小尺寸
        @JvmField
        val ICON_SIZE = DisplayUtils.dpToPxInt(26) // 按钮大小
        @JvmField
        val HALF_ICON_SIZE = ICON_SIZE / 2 // 按钮大小的一半
        @JvmField
        val ICON_MARGIN = HALF_ICON_SIZE // 按钮边距
    }

    /**
     * Lifecycle hooks that do nothing by default; subclasses override them as needed.
     */
    open fun onStart() {}
    open fun onStop() {}
    open fun onPause() {}

    /**
     * 组件销毁时的回调
     */
    abstract fun onWidgetDestroy()

    /**
     * 通知组件尺寸位置变化
     */
    abstract fun onSizePositionChange()

    /**
     * 通知组件旋转变化
     */
    abstract fun onRotationChange()

    /**
     * Receives the same flags that setSelectedState uses, after the built-in controls have been
     * updated.
     */
    open fun onSelectedChanged(isSelected: Boolean, isPreviewedMode: Boolean) {}

    /** Opens the item's own edit screen; widgets without one do nothing. */
    open fun invokeEditMenu() {}

    /**
     * Called once per widget from setCustomContent with the view just placed in container.
     */
    abstract fun onCustomContentAttached(contentView: View, item: ResourceItem)

    /**
     * Children are added bottom to top: container, border, delete, resize, indicators. The custom
     * button is added later and ends up on top.
     */
    init {
        // Gives each instance a distinct id when none came from XML.
        if (id == View.NO_ID) {
            id = View.generateViewId()
        }

        // 硬件加速
        setLayerType(LAYER_TYPE_HARDWARE, null)

        // 添加 padding 确保按钮可见
        setPadding(HALF_ICON_SIZE, HALF_ICON_SIZE, HALF_ICON_SIZE, HALF_ICON_SIZE)
        // Turning clipping off lets icons that sit in the padding draw fully. The half-icon
        // padding leaves room for controls centred on the content's corners.
        clipChildren = false
        clipToPadding = false

        // The slot for subclass content. setCustomContent replaces its children.
        container = FrameLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
        }
        addView(container)

        // 边框
        borderView = View(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
            )
            background = GradientDrawable().apply {
                setStroke(DisplayUtils.dpToPxInt(2), Color.WHITE)
                cornerRadius = 0f
            }
            visibility = GONE
        }
        addView(borderView)

        // Placed like the custom button but on the top-right corner, with 8dp of inner padding.
        deleteBtn = createIconView(R.drawable.ic_close_circle).apply {
            layoutParams = LayoutParams(
                ICON_SIZE, ICON_SIZE
            ).apply {
                gravity = Gravity.END or Gravity.TOP
                topMargin = -ICON_MARGIN
                rightMargin = -ICON_MARGIN
            }
            val padding = DisplayUtils.dpToPxInt(8)
            setPadding(padding, padding, padding, padding)

            // The click runs cleanup, then scales the view to 0 over 200 ms. At the end it removes
            // itself from its parent and only then calls onDeleteClick.
            setOnClickListener {
                cleanup()

                this@WidgetView.animate().scaleX(0f).scaleY(0f).setDuration(200)
                    .withEndAction {
                        (parent as? ViewGroup)?.removeView(this@WidgetView)
                        // 在移除view后，最后调用onDeleteClick回调
                        onDeleteClick?.invoke()
                    }.start()
            }

            visibility = GONE
        }
        addView(deleteBtn)

        // 缩放/旋转控制点
        resizeHandle = createIconView(R.drawable.ic_resize).apply {
            layoutParams = LayoutParams(
                ICON_SIZE,
                ICON_SIZE
            ).apply {
                gravity = Gravity.END or Gravity.BOTTOM
                rightMargin = -ICON_MARGIN
                bottomMargin = -ICON_MARGIN
            }
            val padding = DisplayUtils.dpToPxInt(6)
            setPadding(padding, padding, padding, padding)

            visibility = GONE
        }

        // 拖动过程中的起点与上次位置
        val initialX = Ref.FloatRef()
        val initialY = Ref.FloatRef()
        val lastX = Ref.IntRef()
        val lastY = Ref.IntRef()
        resizeHandle.setOnTouchListener(TouchResizeListener(this, initialX, initialY, lastX, lastY))

        addView(resizeHandle)

        // 模式指示器容器
        showTypeIndicators = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT, ICON_SIZE
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = -ICON_MARGIN
            }
            visibility = GONE
        }
        addView(showTypeIndicators)
    }

    /**
     * Assigned from outside; setSelectedState toggles it together with the other controls.
     */
    var videoSoundBtn: ImageView? = null

    /**
     * Builds a round control with an oval background and an icon tinted from a colour state list.
     * Each control gets its own generated id.
     */
    internal fun createIconView(resId: Int): AppCompatImageView =
        AppCompatImageView(context).apply {
            id = View.generateViewId()

            // 创建圆形背景
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(context.getColor(R.color.tansparent))
            }

            // 设置图标
            setImageResource(resId)

            // 设置图标着色
            imageTintList = ContextCompat.getColorStateList(context, R.color.gradient_icon_color)
        }

    /**
     * Landscape parents use x1/y1 and all other parents use x/y. syncItemLayout writes to the same
     * pair.
     */
    fun getItemX(item: ResourceItem): Int {
        return if (isInWorkspace()) item.x1 else item.x
    }

    fun getItemY(item: ResourceItem): Int {
        return if (isInWorkspace()) item.y1 else item.y
    }

    // 父容器是否处于横屏布局
    fun isInWorkspace(): Boolean {
        return when (val parentView = parent) {
            is WorkspaceView -> {
                parentView.isLand
            }
            is SingleWidgetPreview -> {
                parentView.isLand
            }
            else -> {
                false
            }
        }
    }

    /**
     * 同步数据到item
     */
    fun syncItemLayout() {
        // Views that are not inner views do not write their layout back to the item.
        if (!isInnerView) {
            return
        }
        // Normalises the angle into [0, 360). For example, -90 % 360 is -90, which becomes 270,
        // and 720 becomes 0. A tiny negative rest plus 360 can round to exactly 360f, which the
        // next line maps to 0.
        val finalRotation = rotation % 360
        // 将负角度转换为正角度
        val positiveRotation = if (finalRotation < 0) finalRotation + 360 else finalRotation
        val r = if (positiveRotation == 360f) 0f else positiveRotation

        // The view's size includes HALF_ICON_SIZE of padding on each side, so these values
        // describe the content area. Example: x 100, width 300 and ICON_SIZE 70 give item x 135
        // and w 230. The x property includes translationX.
        val w = (width - ICON_SIZE)
        val h = (height - ICON_SIZE)
        val x = x + HALF_ICON_SIZE
        val y = y + HALF_ICON_SIZE
        val isInWorkspace = isInWorkspace()
        resourceItem?.apply {
            this.w = w
            this.h = h

            if (isInWorkspace) {
                this.x1 = x.toInt()
                this.y1 = y.toInt()
            } else {
                this.x = x.toInt()
                this.y = y.toInt()
            }
            // toInt truncates the angle, so 45.7 degrees is stored as 45.
            this.r = r.toInt()
            this.parentW = this@WidgetView.parentW
            this.parentH = this@WidgetView.parentH
        }
    }

    /**
     * Does the same conversion as syncItemLayout but skips rotation, parent size and the
     * inner-view check. It is meant to run during a drag, and it then tells the subclass through
     * onSizePositionChange.
     */
    fun onSizePositionChanging() {
        val x = x + HALF_ICON_SIZE
        val y = y + HALF_ICON_SIZE
        val w = width - ICON_SIZE
        val h = height - ICON_SIZE
        val isInWorkspace = isInWorkspace()
        resourceItem?.apply {
            this.w = w
            this.h = h

            if (isInWorkspace) {
                this.x1 = x.toInt()
                this.y1 = y.toInt()
            } else {
                this.x = x.toInt()
                this.y = y.toInt()
            }
        }
        KLog.d(
            TAG,
            "onSizePositionChanging: widgetId=$widgetId,x=$x, y=$y, w=$w, h=$h, 宽高比：${w.toFloat() / h}"
        )
        onSizePositionChange()
    }

    /**
     * Writes only the normalised, truncated rotation, then calls the subclass hook.
     */
    fun onRotationChanged() {
        val finalRotation = rotation % 360
        // 将负角度转换为正角度
        val positiveRotation = if (finalRotation < 0) finalRotation + 360 else finalRotation
        val r = if (positiveRotation == 360f) 0f else positiveRotation
        KLog.d(TAG, "onRotationChange: widgetId=$widgetId, r=$r")
        resourceItem?.apply {
            this.r = r.toInt()
        }

        onRotationChange()
    }

    /**
     * Any earlier playback is cancelled before a new one starts. A non-positive showTime returns
     * at once and leaves the widget rendered. Otherwise the call suspends until the timed show
     * ends. Example: delayTime 500 and showTime 3000 render at 0.5 s, hide at 3.5 s, then call
     * onShowTimeEnd. The 1000 ms default applies only when no playInfo exists.
     */
    suspend fun playOnEvent() {
        // 取消之前的播放任务
        playJob?.cancel()

        LogFormatter.logWithId("playOnEvent: widgetId=", widgetId, TAG)

        val delayTime = resourceItem?.playInfo?.delayTime ?: 0
        val showTime = resourceItem?.playInfo?.showTime ?: 1000 // 获取显示时长（默认1秒）

        // 不限展示时长
        if (showTime <= 0) {
            // For unlimited display the job is stored but not awaited, so a later call can still
            // cancel it.
            playJob = scope.launch(Dispatchers.Main) {
                delay(delayTime.toLong())
                updateRenderState(true)
            }
            return
        }

        val deferred = scope.async(Dispatchers.Main) {
            delay(delayTime.toLong())
            updateRenderState(true)
            delay(showTime.toLong())
            updateRenderState(false)
            onShowTimeEnd?.invoke()
        }
        // Storing the deferred lets a newer call cancel this run.
        playJob = deferred
        try {
            deferred.await()
        } finally {
            deferred.cancel()
            if (playJob == deferred) {
                playJob = null
            }
        }
    }

    // 通知组件刷新自身的渲染状态，这里可以是开始播放，暂停播放或者其它
    open fun refreshSelfRenderState() {
        KLog.d(TAG, "refreshSelfRenderState: widgetId=$widgetId")
    }

    /**
     * Without playInfo the widget renders at once. With playInfo it renders only if the
     * DirectOnScreen flag is set; otherwise it waits, hidden, for playOnEvent.
     */
    open fun updateRenderStateByShowType() {
        val playInfo = resourceItem?.playInfo
        if (playInfo != null) {
            val showType = playInfo.showType
            updateShowTypeIndicators(resourceItem!!)
            val directShow = ShowType.fromFlags(showType).contains(ShowType.DirectOnScreen)
            if (!directShow) {
                KLog.i(TAG, "updateRenderStateByShowType: widgetId=$widgetId, wait for event to play")
                updateRenderState(false)
                return
            }
            KLog.i(TAG, "updateRenderStateByShowType: widgetId=$widgetId, direct show")
        }
        updateRenderState(true)
    }

    /**
     * Rebuilds the indicator row from the item's show-type flags. The row is hidden when there is
     * no playInfo or no matching entry.
     */
    private fun updateShowTypeIndicators(currentItem: ResourceItem) {
        KLog.i(TAG, "updateShowTypeIndicators: widgetId=$widgetId, playInfo = ${currentItem.playInfo}")
        showTypeIndicators.apply {
            removeAllViews()
            val playInfo = currentItem.playInfo

            if (playInfo == null) {
                visibility = View.GONE
                return
            }

            val showType = playInfo.showType
            val showTypes = mutableListOf<Pair<ShowType, List<Any?>>>()
            // Entries are added in a fixed order: direct, gesture, event. The gesture and event
            // entries need their type lists to be non-empty.
            if (ShowType.DirectOnScreen.isSetIn(showType)) {
                showTypes.add(ShowType.DirectOnScreen to emptyList())
            }
            if (ShowType.GestureTrigger.isSetIn(showType) && playInfo.gestureEventTypes.isNotEmpty()) {
                showTypes.add(ShowType.GestureTrigger to playInfo.gestureEventTypes)
            }
            if (ShowType.EventTrigger.isSetIn(showType) && playInfo.eventTriggerTypes.isNotEmpty()) {
                showTypes.add(ShowType.EventTrigger to playInfo.eventTriggerTypes)
            }
            if (showTypes.isEmpty()) {
                visibility = View.GONE
                return
            }

            // 创建指示器
            showTypes.forEachIndexed { index, (it, gestures) ->
                val color = Color.parseColor(it.color)
                // Each indicator is an 8dp dot in the show type's colour, centred in an icon-sized
                // oval. Every indicator after the first gets a 4dp left gap.
                val indicator = FrameLayout(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ICON_SIZE, ICON_SIZE
                    )
                    background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(context.getColor(R.color.tansparent))
                    }
                    addView(
                        View(context).apply {
                            layoutParams = LayoutParams(
                                DisplayUtils.dpToPxInt(8),
                                DisplayUtils.dpToPxInt(8),
                                Gravity.CENTER // 水平和垂直居中
                            )

                            // 圆形色块
                            background = GradientDrawable().apply {
                                shape = GradientDrawable.OVAL
                                setColor(color)
                            }
                        })
                    if (index > 0) {
                        (this.layoutParams as LinearLayout.LayoutParams).leftMargin = DisplayUtils.dpToPxInt(4)
                    }
                    // The click lists the show type's related types in a popup under the indicator.
                    setOnClickListener { anchor -> showIndicatorPopup(anchor, gestures) }
                }

                addView(indicator)
            }
        }
    }

    /**
     * Maps the item's subtype to a ResourceType and asks the library service to unselect that id.
     * If the service is missing, that step is skipped. The item is always nulled, which turns the
     * item-writing methods into no-ops.
     */
    open fun clearResource() {//清除控件的同时清除对应资源，会影响资源是否可被拖放的判断
        resourceItem?.also {
            val resourceType = when (it) {
                is ResourceItem.TextItem -> ResourceType.TextType
                is ResourceItem.ImageItem -> ResourceType.ImageType
                is ResourceItem.WidgetItem -> ResourceType.WidgetType
                is ResourceItem.AudioItem -> ResourceType.AudioType
                is ResourceItem.VideoItem -> ResourceType.VideoType
            }
            AxisCenter.instance.getService(IResourceLibraryService::class.java)?.unselectItem(resourceType, it.id)
        }
        resourceItem = null
    }


    /**
     * Shows the gesture or event types of a show-type indicator as a list under it; a show type
     * without types (direct on screen) shows nothing.
     */
    private fun showIndicatorPopup(anchor: View, types: List<Any?>) {
        if (types.isEmpty()) return
        val binding = PopupShowTypeIndicatorBinding.inflate(LayoutInflater.from(anchor.context), null, false)
        types.forEach { type ->
            binding.rootView.addView(TextView(anchor.context).apply {
                text = (type as? EventType)?.name?.removePrefix("Gesture_") ?: type.toString()
                val pad = DisplayUtils.dpToPxInt(6)
                setPadding(pad, pad, pad, pad)
            })
        }
        val popupWindow = PopupWindow(binding.root, -2, -2, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(anchor)
    }

    /** Opens this widget's edit menu, anchored at the icon. */
    private fun showEditMenu(anchorIcon: AppCompatImageView) {
        val menuItems = ArrayList<ShowEditMenuPopupParam>()
        // The action-0 entry is added only when controlUrl is not empty, while the action-1 entry
        // is always added, so the menu has one or two rows.
        if (controlUrl.isNotEmpty()) {
            menuItems.add(ShowEditMenuPopupParam(UrlParamUtils.getLocalizedString(2131886426, anchorIcon), { deleteBtn.performClick() }))
        }
        menuItems.add(ShowEditMenuPopupParam(UrlParamUtils.getLocalizedString(2131886425, anchorIcon), { invokeEditMenu() }))
        val ctx = anchorIcon.context
        val helper = ImagePopupHelper(ctx, anchorIcon, menuItems)
        val popupView = LayoutInflater.from(ctx).inflate(2131558925, null, false)
        // wrap_content both ways; focusable, with a transparent background and outside touch
        // enabled, so a tap outside dismisses the popup.
        val popupWindow = PopupWindow(popupView, -2, -2, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        // The helper keeps the window so the rows' listeners can dismiss it.
        helper.popupWindow = popupWindow
        val menuView = popupView.findViewById<LinearLayout>(2131362219)
        menuItems.forEach { param ->
            val textView = TextView(ctx)
            textView.text = param.name
            textView.textSize = 17f
            textView.setTextColor(textView.context.getColor(2131099783))
            textView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            textView.isSingleLine = false
            // Each row fills the menu width and wraps its text height, with 10 dp of padding.
            textView.layoutParams = LinearLayout.LayoutParams(-1, -2)
            val pad = DisplayUtils.dpToPxInt(10)
            textView.setPadding(pad, pad, pad, pad)
            // The entry's action runs before the popup is dismissed.
            textView.setOnClickListener {
                param.onClick()
                helper.popupWindow?.dismiss()
            }
            menuView.addView(textView)
        }
        // Showing is deferred to the anchor view's message queue.
        helper.anchorView.post(DispatchTask(6, popupView, helper))
    }
}
