/*
 * Builds a layer of invisible placeholder views over the sticker preview so that a
 * StickerDragLayout can catch drags and turn them into sticker offsets, deletions and saved
 * positions. The view model's sticker flows, held back by a layout-ready flag, create plain View
 * children that are tagged with their StickerItem and cached by effect id. Each multi-text sticker
 * instead gets a MultiTextFakerViewGroup with one child per text item, sized to the union of their
 * rects. Drag callbacks go to onViewPosChange, which turns the view centre into normalized
 * offsets. On release the sticker is either deleted, when it sits in the delete area, or its
 * position is committed. The preview panel and the delete styling change only while a drag is over
 * the delete area, and a delayed runnable batches multi-text position updates.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

import tv.athena.live.beauty.R
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.data.MultiTextItem
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.drag.StickerDragViewModel
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.multitext.MultiTextFakerViewGroup
import tv.athena.live.beauty.utils.FlowExt
import tv.athena.live.videoeffect.api.render.IDynamicStickerRender

import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.CombinedViewParams
import unnamed.DialogUtils
import unnamed.FakeChildParams
import unnamed.MultiTextProperty
import unnamed.RectRatio
import unnamed.ScreenRectPresets
import unnamed.ScreenUtils
import unnamed.StickerDragBoundsListener
import unnamed.StickerItem
import unnamed.StickerLayoutListener
import unnamed.StickerPosition
import unnamed.TextProperty

/**
 * Both constructor arguments may be null. With either of them missing the view model is never
 * created, so onViewCreated returns before it wires anything.
 */
class StickerDragFakerFragment(
    private val host: BeautyManager?,
    private val stickerComponent: StickerComponentViewModel?
) : Fragment() {

    /**
     * No-argument constructor that the fragment framework can use to re-create the fragment; it
     * leaves host and stickerComponent null, so the resulting instance stays inert.
     */
    constructor() : this(null, null)

    /**
     * Maps effect id to the placeholder view created for it, in insertion order. A present key
     * means the sticker already has a view, so repeated emissions of the sticker flows add no
     * duplicates. Entries are dropped when their views are removed and in onDestroyView.
     */
    private val viewCache = LinkedHashMap<Long, View>()

    init {
        BeautyLog.logInfo(TAG, "new instance $" + hashCode())
    }

    /**
     * The view model is created from this fragment's own viewModelStore, and only when both host
     * and stickerComponent exist. Otherwise a warning is logged and the Lazy holds null, which
     * makes getStickerViewModel return null everywhere.
     */
    private val viewModelLazy: Lazy<StickerDragViewModel?> = run {
        val ownerProducer = { this }
        if (host != null && stickerComponent != null) {
            createViewModelLazy(
                StickerDragViewModel::class,
                { ownerProducer().viewModelStore },
                factoryProducer = { defaultViewModelProviderFactory }
            )
        } else {
            BeautyLog.logWarn(
                "CommonExt",
                "[createNullableViewModel] fragment:" + StickerDragFakerFragment::class.java.canonicalName + " null viewModel"
            )
            lazyOf(null)
        }
    }
    /**
     * Preview state from the host store; here it is read only through isDevelopingPackage, which
     * decides whether multi-text placeholders get a tinted debug background.
     */
    private val envConfig = host?.store?.getPreviewState()
    private var dragPreview: View? = null // 贴纸拖动View预览
    private var layoutView: View? = null // 预览区域外的View
    @JvmField internal var deleteLayout: View? = null
    @JvmField internal var deleteIcon: View? = null //删除icon
    @JvmField internal var deleteText: View? = null //删除text
    @JvmField internal var tipView: View? = null
    @JvmField internal var dragLayout: StickerDragLayout? = null
    private var rootView: View? = null
    /**
     * Written by setStickerIsInDeleteLayout during a drag and read on release to choose between
     * deletion and a position commit.
     */
    private var isInDelete = false // 贴纸是否在删除区

    /**
     * The most recent delayed multi-text position update across all groups. Each group's own
     * pending update is kept in pendingMap, keyed by the group view's hash code.
     */
    private var pendingPositionRunnable: Runnable? = null
    private var lastCaptureViewRect: Rect? = null //拖拽进入拖拽框时,组件的left-top-right-bottom位置信息

    /**
     * Helper from the host store; when present, onViewCreated hands it the root view through
     * listenerStickerDragVisible while the fragment is resumed.
     */
    private val stickerConfig = host?.store?.getTimerHelper()

    private val pendingMap = HashMap<Int, Runnable>()

    /**
     * Real screen size as (width, height), read once on first access and reused afterwards. Text
     * sticker sizes, multi-text sizes and the offset divisor for enabled stickers all scale
     * against it.
     */
    private val screenSizeLazy by lazy {
        val rect = ScreenUtils.getRealScreenSize()
        BeautyLog.logInfo(TAG, "screenSizeLazy by real rect=$rect")
        rect[0] to rect[1]
    }

    private val imageLoader: IImageLoadProvider? = host?.store?.getImageLoadProvider()

    /**
     * Hides the whole root view. onConfigurationChanged posts it 300 ms after an orientation
     * change.
     */
    private val visibilityRunnable = Runnable {
        BeautyLog.logInfo(TAG, "hide sticker drag layout")
        rootView?.visibility = View.INVISIBLE
    }

    private fun getStickerViewModel(): StickerDragViewModel? {
        return viewModelLazy.value
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        BeautyLog.logInfo(TAG, "onCreateView: isLandScape=${commonSingleService().isLandScape()}")
        // The layout variant is chosen from the common service's landscape flag at creation time
        // only.
        return if (commonSingleService().isLandScape()) {
            inflater.inflate(R.layout.ttlive_sticker_edit_fake_drag_fragment_main_land, container, false)
        } else {
            inflater.inflate(R.layout.ttlive_sticker_edit_fake_drag_fragment_main, container, false)
        }
    }

    /**
     * Marks the sticker component as having seen a configuration change and pushes the new real
     * screen size to every IDynamicStickerRender in the current kind's history repository. It then
     * hides the root view after a delay.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        BeautyLog.logInfo(TAG, "onConfigurationChanged2: orientation=${newConfig.orientation}")
        stickerComponent?.isConfigurationChanged = true
        val size = ScreenUtils.getRealScreenSize()
        getStickerViewModel()?.let { curViewModel ->
            val width = size[0]
            val height = size[1]
            curViewModel.currentKind()?.let { kind ->
                val effectRender = kind.getRenderController()
                BeautyLog.logInfo("StickerEffectRender", "changePreviewSize: w=$width, h=$height")
                for (item in effectRender.renderList) {
                    (item.render as? IDynamicStickerRender)?.setPreviewSize(width, height)
                }
            }
        }
        // Removing any pending hide first means that several quick changes restart the 300 ms
        // delay instead of queuing several hides.
        rootView?.handler?.removeCallbacks(visibilityRunnable)
        rootView?.handler?.postDelayed(visibilityRunnable, 300L)
    }

    /**
     * Cancels the pending multi-text position update on every MultiTextFakerViewGroup child so
     * that it cannot fire against a torn-down view. It then clears the cache so that a re-created
     * view builds all placeholders again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        dragLayout?.let { parent ->
            for (i in 0 until parent.childCount) {
                parent.getChildAt(i)?.let { view ->
                    (view as? MultiTextFakerViewGroup)?.let {
                        BeautyLog.logInfo(TAG, "onDestroyView remove $pendingPositionRunnable")
                        view.removeCallbacks(pendingMap.remove(view.hashCode()))
                    }
                }
            }
        }
        viewCache.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a view model no views are looked up and no flows are collected, so the inflated
        // layout stays inert.
        val viewModel = getStickerViewModel() ?: return
        dragPreview = view.findViewById(R.id.sticker_edit_fake_drag_preview)
        layoutView = view.findViewById(R.id.sticker_edit_fake_drag_main_layout)
        deleteLayout = view.findViewById(R.id.sticker_edit_fake_drag_delete_layout)
        deleteIcon = view.findViewById(R.id.sticker_edit_fake_drag_delete_icon)
        deleteText = view.findViewById(R.id.sticker_edit_fake_drag_delete_text)
        tipView = view.findViewById(R.id.sticker_edit_fake_sticker_drag_tips)
        dragLayout = view.findViewById(R.id.sticker_edit_fake_drag_main_dragLayout)
        // 设置初始值
        rootView = view
        // The preview panel starts hidden. The area around it is sized as fractions of the real
        // screen: for example, a startRatio of 0.1 on a 1080 px wide screen gives a marginStart of
        // 108. The bounds listener is attached before the new params are assigned, so it sees the
        // layout pass that they trigger.
        dragPreview?.run {
            visibility = View.GONE
            val size = ScreenUtils.getRealScreenSize()
            // 横屏状态
            val isLandScape = commonSingleService().isLandScape()
            var rect: RectRatio = ScreenRectPresets.portraitRect
            if (isLandScape) {
                rect = ScreenRectPresets.landscapeRect
            }
            layoutView?.let {
                val lp = it.layoutParams as ConstraintLayout.LayoutParams
                lp.marginStart = (rect.startRatio * size[0]).toInt()
                lp.topMargin = (rect.topRatio * size[1]).toInt()
                lp.width = (rect.widthRatio * size[0]).toInt()
                lp.height = (rect.heightRatio * size[1]).toInt()
                layoutView?.viewTreeObserver?.addOnGlobalLayoutListener(
                    StickerDragBoundsListener(this@StickerDragFakerFragment, isLandScape)
                )
                it.layoutParams = lp
            }
        }
        // Stays false until StickerLayoutListener, which receives this flow, sets it. Both sticker
        // collectors below drop emissions while it is false. Because combine re-emits when the
        // flag changes, a list that arrived early is processed once the flag turns true.
        val isOk = MutableStateFlow(false)
        dragLayout?.viewTreeObserver?.addOnGlobalLayoutListener(StickerLayoutListener(this, isOk))
        val textStickerFlow = combine(viewModel.curTextStickerList, isOk) { stickerList, canOperate ->
            stickerList to canOperate
        }
        // 获取数据
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            textStickerFlow.collect { (stickerList, canOperate) ->
                if (!canOperate) return@collect
                BeautyLog.logInfo(TAG, "collect list size= ${stickerList?.size}")
                dragLayout?.let { layout ->
                    stickerList?.forEach { sticker ->
                        if (sticker is StickerItem.TextSticker.MultiTextSticker || viewCache.containsKey(sticker.effectId.toLong())) {
                            return@forEach
                        }
                        val size = getStickerSize(sticker)
                        val stickerView = View(layout.context)
                        stickerView.tag = sticker
                        // The params carry no margins, so the view starts at the layout's top-left
                        // corner. A saved position or a later drag moves it. Sizes are truncated
                        // to whole pixels.
                        layout.addView(stickerView, FrameLayout.LayoutParams(size.first.toInt(), size.second.toInt()))
                        viewCache[sticker.effectId.toLong()] = stickerView
                    }
                }
            }
        }
        // Uses a plain launch, so delete-permission updates reach the drag layout even while the
        // fragment is not resumed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.canDeleteState.collect { canDelete ->
                BeautyLog.logInfo(TAG, "collect canDelete=$canDelete")
                // 用于拖拽图片贴纸判断是否滑动到删除区域。
                dragLayout?.setCanDeleteItem(canDelete)
            }
        }
        // Image sticker source, gated by the same ready flag. Unlike the list above it does not
        // filter multi-text stickers, and relies only on the cache check.
        val imageStickerFlow = combine(viewModel.curImageStickerList, isOk) { stickers, canOperate ->
            stickers to canOperate
        }
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            imageStickerFlow.collect { (stickerList, canOperate) ->
                if (!canOperate) return@collect
                BeautyLog.logInfo(TAG, "collect sticker size=${stickerList?.size}")
                dragLayout?.let { layout ->
                    stickerList?.forEach { sticker ->
                        if (viewCache.containsKey(sticker.effectId.toLong())) {
                            return@forEach
                        }
                        val size = getStickerSize(sticker)
                        val stickerView = View(layout.context)
                        stickerView.tag = sticker
                        layout.addView(stickerView, FrameLayout.LayoutParams(size.first.toInt(), size.second.toInt()))
                        viewCache[sticker.effectId.toLong()] = stickerView
                    }
                }
            }
        }
        // Each emission removes the placeholders of one family: image stickers when true, all
        // other tagged stickers when false.
        FlowExt.collectIn(viewModel.removeFakeViewState, viewLifecycleOwner.lifecycleScope) { isImageSticker ->
            removeFakeViews(isImageSticker)
        }
        // Emits a view that is removed from the drag layout each time the same text sticker is
        // clicked again.
        val clickSameTextStickerFlow = viewModel.clickTheSameTextSticker()
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            clickSameTextStickerFlow.collect {
                dragLayout?.let { layout ->
                    BeautyLog.logInfo(TAG, "clickTheSameTextSticker")
                    layout.removeView(it)
                    viewCache.entries.removeAll { entry -> entry.value == it }
                }
            }
        }
        // Each multi-text sticker becomes a group view. Every item whose state is valid
        // contributes its size and rect, and items without a valid state are skipped. The group is
        // placed at the union's top-left corner with the union's size, its children are offset
        // inside it, and a debounced position update is scheduled. The second callback rebuilds a
        // group when a single item's property changes. The view model calls back once per sticker
        // on every list emission, so a sticker that already has its group only has its lines
        // refreshed.
        viewModel.collectMultiPropertyList(
            viewLifecycleOwner.lifecycleScope,
            { sticker ->
                val items = listOf(sticker.textItemFirst, sticker.textItemSecond)
                if (viewCache.containsKey(sticker.effectId.toLong())) {
                    // 更新多文本贴纸展示视图
                    items.forEach { item ->
                        item.pickValidState()?.let { property -> updateMultiProperty(property.filterIndex, property) }
                    }
                    return@collectMultiPropertyList Unit
                }
                // 创建多文本贴纸展示视图
                dragLayout?.let { layout ->
                    val childViewsParams = arrayListOf<FakeChildParams>()
                    items.forEach { item ->
                        val property = item.pickValidState() ?: return@forEach
                        childViewsParams.add(
                            FakeChildParams(property.filterIndex, getScreenPosition(property), getMultiTextRect(property))
                        )
                    }
                    val combineViewParams = combineViewParams(childViewsParams)
                    val childParent = MultiTextFakerViewGroup(layout.context)
                    childParent.tag = sticker
                    addMultiTextFakeChildView(childParent, sticker, childViewsParams, combineViewParams)
                    val lp = FrameLayout.LayoutParams(combineViewParams.size.first, combineViewParams.size.second)
                    lp.gravity = Gravity.START or Gravity.TOP
                    lp.setMargins(combineViewParams.rect.left, combineViewParams.rect.top, 0, 0)
                    layout.addView(childParent, lp)
                    viewCache[sticker.effectId.toLong()] = childParent
                    updateMultiTextItemPosition(childParent)
                }
            },
            { }
        )
        // 默认状态下不展示
        showDragRootView(false)
        // Records the captured view's bounds at the moment a drag takes hold of it.
        dragLayout?.onCaptureView = {
            BeautyLog.logInfo(TAG, "onCaptureView: drag captureView dragView=$it")
            updateLastCaptureViewRect(it)
        }
        // 贴纸拖拽时，删除逻辑如下特殊处理逻辑。
        // A release always ends a manual drag, so the released sticker is the last one the user
        // positioned by hand.
        dragLayout?.onReleaseView = { releasedChild ->
            val hasLastOperatorStickerPosition = true
            BeautyLog.logDebug(TAG, "onReleasedChild: view=${releasedChild.tag.toString()}, isInDelete=$isInDelete, lastCaptureViewRect=$lastCaptureViewRect")
            val stickerItem = releasedChild.tag as? StickerItem
            if (isInDelete && stickerItem != null) {
                getStickerViewModel()?.deleteStickerItem(stickerItem.effectId.toLong())
                setStickerIsInDeleteLayout(false)
            } else {
                updateStickerPosition(releasedChild, hasLastOperatorStickerPosition)
            }
            view.post {
                showDragRootView(false)
            }
        }
        dragLayout?.let { layout ->
            layout.onViewPosChange = { changeView, left, top, _ ->
                onViewPosChange(layout, changeView, left, top)
            }
        }
        // Runs before the first layout pass of the new view, so the logged sizes show the state
        // before measurement.
        printEffectViewInfo()
    }

    /**
     * Collects the matching children first and removes them afterwards, because removing views
     * while indexing would shift the remaining indices and skip children. Views without a
     * StickerItem tag are never removed, and the removed views are dropped from the cache.
     */
    private fun removeFakeViews(isImageSticker: Boolean) {
        val removeViews = ArrayList<View>()
        dragLayout?.let { layout ->
            for (i in 0 until layout.childCount) {
                val child = layout.getChildAt(i) ?: continue
                val tag = child.tag as? StickerItem ?: continue
                if (isImageSticker == (tag is StickerItem.ImageSticker)) {
                    removeViews.add(child)
                }
            }
            removeViews.forEach {
                layout.removeView(it)
                viewCache.values.remove(it)
            }
        }
    }

    /**
     * Converts a dragged view's position into offsets relative to the layout centre, with +y
     * pointing up. For a 1000x2000 parent and a 200x100 view at left 650 and top 950, the centre
     * is (750, 1000), so newOFX = (750 - 500) / 500 = 0.5 and newOFY = 0. The centre and half
     * sizes use integer division before the conversion to float.
     */
    private fun onViewPosChange(
        parent: View,
        view: View,
        left: Int,
        top: Int
    ) {
        val curViewModel = getStickerViewModel()
        if (curViewModel != null) {
            val screenWidth = parent.width
            val screenHeight = parent.height
            val viewWidth = view.width
            val viewHeight = view.height
            // 获取view的中心坐标
            val viewCenterX = (viewWidth / 2 + left).toFloat()
            val viewCenterY = (viewHeight / 2 + top).toFloat()
            val isImageSticker = view.tag is StickerItem.ImageSticker
            val isColorSticker = (view.tag as? StickerItem)?.isEnabled() ?: false
            // 计算出view在x和y轴正方向的偏移比例
            val widthPercent = if (!isImageSticker && isColorSticker) screenSizeLazy.first else screenWidth
            val heightPercent =
                if (!isImageSticker && isColorSticker) screenSizeLazy.second else screenHeight
            var newOFX = (viewCenterX - screenWidth / 2) / (widthPercent / 2)
            var newOFY = -(viewCenterY - screenHeight / 2) / (heightPercent / 2)

            BeautyLog.logDebug(TAG, "[onViewPosChange] ======== start ========")
            BeautyLog.logDebug(
                TAG,
                "[onViewPosChange] screenWidth:$screenWidth, screenHeight:$screenHeight, " +
                        "viewWidth:$viewWidth, viewHeight:$viewHeight, " +
                        "widthPercent=$widthPercent, heightPercent=$heightPercent"
            )
            BeautyLog.logDebug(
                TAG,
                "[onViewPosChange] viewCenterX:$viewCenterX, viewCenterY:$viewCenterY, left:$left, top:$top"
            )
            BeautyLog.logDebug(
                TAG,
                "[onViewPosChange] newOFX:$newOFX, newOFY:$newOFY"
            )
            BeautyLog.logDebug(TAG, "[onViewPosChange] ======== end ========")
            (view.tag as? StickerItem)?.let {
                // After the view model stores the new offset, the delete styling and the preview
                // panel follow the layout's own isInDelete state. A drag that moves out of the
                // delete area therefore hides the panel again.
                lifecycleScope.launchWhenResumed {
                    curViewModel.updateStickerOffset(it, view, left, top, widthPercent, heightPercent, newOFX, newOFY)
                    dragLayout?.let { layout ->
                        setStickerIsInDeleteLayout(layout.isInDelete)
                        showDragRootView(layout.isInDelete)
                    }
                }
            }
        }
    }

    /**
     * Adds one clickable child per text item. Each child is tagged with its FakeChildParams so
     * that updateMultiProperty can rebuild the group later. A child's margins are its rect minus
     * the union's top-left corner: a rect with left 300 inside a union whose left is 100 gets a
     * start margin of 200. A click selects that item's index on the view model.
     */
    private fun addMultiTextFakeChildView(
        childParent: FrameLayout,
        item: StickerItem.TextSticker.MultiTextSticker,
        childViewsParams: ArrayList<FakeChildParams>,
        combineViewParams: CombinedViewParams
    ) {
        childViewsParams.forEach { param ->
            BeautyLog.logInfo(TAG, "addMultiTextFakeChildView: name=${item.name}, param=$param")
            // 实例化视图。
            val child = View(childParent.context).apply {
                tag = param
                if (envConfig != null && envConfig.isDevelopingPackage()) {
                    setBackgroundColor(Color.parseColor("#40FF0000"))
                }
                setOnClickListener {
                    getStickerViewModel()?.selectMultiTextItem(item, param.index)
                }
            }
            val childParams = FrameLayout.LayoutParams(param.size.first, param.size.second)
            childParams.gravity = Gravity.START or Gravity.TOP
            val offsetX = param.rect.left - combineViewParams.rect.left
            val offsetY = param.rect.top - combineViewParams.rect.top
            childParams.setMargins(offsetX, offsetY, 0, 0)
            childParent.addView(child, childParams)
        }
    }

    /**
     * Commits a released sticker's position. When the drag layout reports a previously operated
     * sticker, a StickerPosition with only the effect id and zero coordinates is stored first.
     */
    private fun updateStickerPosition(view: View?, hasLastOperatorStickerPosition: Boolean) {
        view ?: return
        (view.tag as? StickerItem)?.let { stickerItem ->
            BeautyLog.logInfo(TAG, "updateStickerPositiont hasLastOperatorStickerPosition = $hasLastOperatorStickerPosition, $stickerItem")
            if (hasLastOperatorStickerPosition) {
                val stickerEffect = StickerPosition(
                    stickerItem.effectId.toLong().toString(),
                    0f,
                    0f,
                    0,
                    0
                )
                // 设置有手动操作上次贴纸的标记位
                host?.store?.setFilterOption(stickerEffect)
            }
            // Multi-text groups schedule a debounced update. Enabled common and color text
            // stickers, and every other kind such as image stickers, save the current kind's
            // history. Disabled text stickers instead write their on-screen location into the item
            // and notify the sticker helper.
            when (stickerItem) {
                is StickerItem.TextSticker.MultiTextSticker -> {
                    (view as? MultiTextFakerViewGroup)?.let {
                        updateMultiTextItemPosition(it)
                    }
                }
                is StickerItem.TextSticker.CommonTextSticker -> {
                    BeautyLog.logInfo(TAG, "updateStickerPosition and isOfMode = ${stickerItem.isEnabled()}")
                    if (stickerItem.isEnabled()) {
                        getStickerViewModel()?.currentKind()?.let {
                            val historyRepository = it.historyRepository()
                            historyRepository.saveHistory()
                        }
                    } else {
                        // getLocationOnScreen fills the array as [x, y] in absolute screen pixels,
                        // not coordinates relative to the drag layout.
                        val location = IntArray(2)
                        view.getLocationOnScreen(location)
                        stickerItem.getLocation().leftX = location[0]
                        stickerItem.getLocation().topY = location[1]
                        BeautyLog.logInfo(TAG, "updateStickerPosition textSticker top = ${view.top} - locationTop = ${location[1]} left = ${view.left} - locationLeft = ${location[0]} , width = ${view.width}, height = ${view.height}")
                        stickerComponent?.effectRepoState?.value?.updateTextStickerLocation()
                    }
                }
                is StickerItem.TextSticker.ColorTextSticker -> {
                    BeautyLog.logInfo(TAG, "updateStickerPosition and isOfMode = ${stickerItem.isEnabled()}")
                    if (stickerItem.isEnabled()) {
                        getStickerViewModel()?.currentKind()?.let {
                            val historyRepository = it.historyRepository()
                            historyRepository.saveHistory()
                        }
                    } else {
                        val location = IntArray(2)
                        view.getLocationOnScreen(location)
                        stickerItem.getLocation().leftX = location[0]
                        stickerItem.getLocation().topY = location[1]
                        BeautyLog.logInfo(TAG, "updateStickerPosition textSticker top = ${view.top} - locationTop = ${location[1]} left = ${view.left} - locationLeft = ${location[0]} , width = ${view.width}, height = ${view.height}")
                        stickerComponent?.effectRepoState?.value?.updateTextStickerLocation()
                    }
                }
                else -> {
                    getStickerViewModel()?.currentKind()?.let {
                        val historyRepository = it.historyRepository()
                        historyRepository.saveHistory()
                    }
                }
            }
        }
    }

    /**
     * Places one text item. x and y are fractions of the drag layout's size, falling back to the
     * display metrics while the layout is unmeasured, and the size comes from getScreenPosition.
     * For example, a 1080x1920 layout with x 0.25 and y 0.5, plus a 540x234 size, gives Rect(270,
     * 960, 810, 1194). A null property gives an empty rect.
     */
    private fun getMultiTextRect(param: MultiTextProperty?): Rect {
        if (param == null) {
            return Rect(0, 0, 0, 0)
        }
        val leftPercent = param.x
        val topPercent = param.y
        // 坐标是scale
        var screenWidth = DialogUtils.getDisplayMetrics().widthPixels
        dragLayout?.let {
            if (it.width != 0) {
                screenWidth = it.width
            }
        }
        var screenHeight = DialogUtils.getDisplayMetrics().heightPixels
        dragLayout?.let {
            if (it.height != 0) {
                screenHeight = it.height
            }
        }
        val singleParam = getScreenPosition(param)
        val left = screenWidth * leftPercent
        val right = singleParam.first + left
        val top = screenHeight * topPercent
        BeautyLog.logInfo(
            "getMultiTextRect",
            "getMultiTextRect index=${param.filterIndex}, type=${param.type}," +
                    " screenWidth = $screenWidth, screenHeight = $screenHeight, " +
                    "left=${left}, x = ${leftPercent}" +
                    "top=${top}, y = ${topPercent}"
        )
        val bottom = singleParam.second + top
        return Rect(
            left.toInt(),
            top.toInt(),
            right.toInt(),
            bottom.toInt()
        )
    }

    /**
     * Despite its name this returns a size: widthScale and heightScale multiplied by the real
     * screen size and truncated, so 0.5 on a width of 1080 gives 540. A null property gives (0,
     * 0).
     */
    private fun getScreenPosition(param: MultiTextProperty?): Pair<Int, Int> {
        if (param == null) {
            return 0 to 0
        }
        val width = screenSizeLazy.first.toFloat() * param.w
        val height = screenSizeLazy.second.toFloat() * param.h
        return width.toInt() to height.toInt()
    }

    /**
     * Finds the group whose sticker has the property's effect id and rebuilds its child params in
     * their current order, replacing the entry at index with one computed from the new property.
     * If no child has that index, nothing is added for it. All children are then recreated, the
     * group is resized and moved to the new union, and a debounced position update is scheduled.
     */
    private fun updateMultiProperty(index: Int, p: MultiTextProperty) {
        dragLayout?.let { layout ->
            val childCount = layout.childCount
            for (i in 0 until childCount) {
                val childView = layout.getChildAt(i) ?: continue
                val childParent = childView.tag as? StickerItem.TextSticker.MultiTextSticker ?: continue
                if (childView !is MultiTextFakerViewGroup || childParent.effectId != p.effectId) {
                    continue
                }
                val newChildViewsParams = arrayListOf<FakeChildParams>()
                val updateViewRect = getMultiTextRect(p)
                val updateViewSize = getScreenPosition(p)
                val updateViewParams = FakeChildParams(
                    index,
                    updateViewSize,
                    updateViewRect
                )
                for (child in childView.children) {
                    val childParams = (child.tag as? FakeChildParams) ?: continue
                    if (childParams.index != index) {
                        newChildViewsParams.add(childParams)
                        continue
                    }
                    newChildViewsParams.add(updateViewParams)
                }
                childView.removeAllViews()
                val combineViewParams = combineViewParams(newChildViewsParams)
                val combineViewRect = combineViewParams.rect
                val combineViewSize = combineViewParams.size
                BeautyLog.logInfo(
                    TAG,
                    "updateMultiProperty index = $index , updateViewParams = $updateViewParams , " +
                            "childViewsParams = $newChildViewsParams , combineViewParams = $combineViewParams"
                )
                addMultiTextFakeChildView(childView, childParent, newChildViewsParams, combineViewParams)
                val lp = childView.layoutParams as FrameLayout.LayoutParams
                lp.width = combineViewSize.first
                lp.height = combineViewSize.second
                val parentParams = childView.parent as? ViewGroup
                lp.setMargins(
                    combineViewRect.left,
                    combineViewRect.top,
                    0,
                    0
                )
                BeautyLog.logInfo(
                    TAG,
                    "updateLayoutParams====setLeft=${combineViewRect.left}, setTop=${combineViewRect.top}, " +
                            "parentView.left=${parentParams?.left}, parent.paddingStart=${parentParams?.paddingStart}, " +
                            "parentView.visible=${parentParams?.visibility}, parent=$parentParams"
                )
                // Debug builds tint the parent one second later, so that the group's bounds are
                // visible after the relayout.
                if (envConfig != null && envConfig.isDevelopingPackage()) {
                    childView.postDelayed({
                        //for test
                        parentParams?.run {
                            setBackgroundColor(Color.parseColor("#40FF0000"))
                        }
                    }, 1000L)
                }
                // Assigning the params again is what requests the relayout; changing the margins
                // on the existing object alone would not.
                childView.layoutParams = lp
                updateMultiTextItemPosition(childView)
            }
        }
    }

    /**
     * Moves every child whose tagged effect id matches the given view's tag, including that view
     * itself, by setting its top-left margins. When the drag layout is missing it only logs.
     */
    private fun updatePosition(left: Int, view: View, top: Int) {
        BeautyLog.logInfo(
            TAG,
            "updatePosition" + " start left:$left,top:$top"
        )
        val parentView = dragLayout
        if (parentView != null) {
            (view.tag as? StickerItem)?.let { tag ->
                BeautyLog.logInfo(TAG, "updatePosition tag = $tag")
                val childCount = parentView.childCount
                for (i in 0 until childCount) {
                    val child = parentView.getChildAt(i) ?: continue
                    val childTag = child.tag as? StickerItem ?: continue
                    if (childTag.effectId.toLong() != tag.effectId.toLong()) {
                        continue
                    }
                    val lp = child.layoutParams as FrameLayout.LayoutParams
                    lp.setMargins(left, top, 0, 0)
                    child.layoutParams = lp
                }
            }
            return
        }
        BeautyLog.logInfo(TAG, "updatePosition null parentView=$parentView , view=$view")
    }

    /**
     * The delete icon and tip are looked up on each call. If either one is missing, the method
     * returns before isInDelete is updated, so the flag keeps its previous value.
     */
    private fun setStickerIsInDeleteLayout(isInDelete: Boolean) {
        val ivDelete = rootView?.findViewById<ImageView>(R.id.ttlive_image_drag_delete) ?: return
        val tvDelTip = rootView?.findViewById<TextView>(R.id.ttlive_image_drag_delete_tip) ?: return
        BeautyLog.logInfo(TAG, "setStickerIsInDeleteLayout mIsInDelete = $isInDelete")
        if (isInDelete) {
            this.isInDelete = true
            ivDelete.setImageResource(R.drawable.ttlive_drag_main_delete_red_icon)
            tvDelTip.setTextColor(Color.parseColor("#FF3355"))
        } else {
            this.isInDelete = false
            ivDelete.setImageResource(R.drawable.ttlive_drag_main_delete_icon)
            tvDelTip.setTextColor(Color.parseColor("#FFFFFF"))
        }
    }

    /**
     * Width is the real screen width times widthRatio, and height follows from the aspect ratio. A
     * 1080 px screen with widthRatio 0.5 and aspectRatio 2 gives 540x270.
     */
    private fun parseTextStickerWidthAndHeight(ms: TextProperty): Pair<Float, Float> {
        val scaleSizePair = screenSizeLazy.first
        BeautyLog.logInfo(TAG, "parseTextStickerWidthAndHeight: screenWidth=$scaleSizePair, $ms")
        val scaleWidth = scaleSizePair * ms.effectWidth
        val scaleHeight = scaleWidth / ms.aspect
        return scaleWidth to scaleHeight
    }

    /**
     * Image stickers use their property's size. Enabled common and color text stickers are scaled
     * from the screen width, and disabled ones use their text item's view size, or 0x0 when there
     * is none. Multi-text stickers get a fixed 100x100 with an error log, since the onViewCreated
     * collectors never size them here.
     */
    private fun getStickerSize(sticker: StickerItem): Pair<Float, Float> {
        return when (sticker) {
            is StickerItem.ImageSticker -> {
                val property = sticker.property
                property.width.toFloat() to property.height.toFloat()
            }
            is StickerItem.TextSticker.CommonTextSticker -> {
                val tmIem = sticker.propertyFlow.value as TextProperty
                if (sticker.isEnabled()) {
                    parseTextStickerWidthAndHeight(tmIem)
                } else {
                    val item = sticker.textStickerItem
                    if (item != null) {
                        item.viewWidth.toFloat() to sticker.textStickerItem!!.viewHeight.toFloat()
                    } else {
                        0f to 0f
                    }
                }
            }
            is StickerItem.TextSticker.ColorTextSticker -> {
                val propertyItem = sticker.propertyFlow.value as TextProperty
                if (sticker.isEnabled()) {
                    parseTextStickerWidthAndHeight(propertyItem)
                } else {
                    val item = sticker.textStickerItem
                    if (item != null) {
                        item.viewWidth.toFloat() to sticker.textStickerItem!!.viewHeight.toFloat()
                    } else {
                        0f to 0f
                    }
                }
            }
            is StickerItem.TextSticker.MultiTextSticker -> {
                BeautyLog.logError(TAG, "multi text sticker can not on this")
                100f to 100f
            }
        }
    }

    private fun printEffectViewInfo() {
        val builder = StringBuilder()
        rootView?.let {
            builder.append("DragRootView: size=[${it.width}, ${it.height}, vi=${it.visibility}, isShow=${it.isShown}], alpha=${it.alpha}")
        }
        dragPreview?.let {
            builder.append(" -- DragPreview: size=[${it.width}, ${it.height}, vi=${it.visibility}, isShow=${it.isShown}], alpha=${it.alpha}")
        }
        BeautyLog.logInfo(TAG, "printEffectViewInfo: $builder")
    }

    /**
     * Despite its name, only the preview panel's visibility changes; the root view's visibility is
     * left as it is.
     */
    private fun showDragRootView(show: Boolean) {
        BeautyLog.logInfo(TAG, "showDragRootView: $show")
        dragPreview?.apply {
            if (show) {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Stores a copy of the view's bounds in parent coordinates, or null when no view was captured.
     */
    private fun updateLastCaptureViewRect(captureView: View?) {
        lastCaptureViewRect = if (null == captureView) {
            null
        } else {
            Rect(captureView.left, captureView.top, captureView.right, captureView.bottom)
        }
        BeautyLog.logInfo(TAG, "updateLastCaptureViewRect mLastCaptureViewRect=$lastCaptureViewRect")
    }

    /**
     * Debounces multi-text position updates: the earlier pending runnable is removed from this
     * view, and a new one is posted for 500 ms later. Two calls 200 ms apart therefore produce one
     * update. When it runs, the update is sent only if the view is still tagged as a multi-text
     * sticker.
     */
    private fun updateMultiTextItemPosition(view: ViewGroup) {
        view.run {
            pendingMap[view.hashCode()]?.let {
                BeautyLog.logInfo(TAG, "updateMultiTextItemPosition remove runnable")
                removeCallbacks(it)
            }
            val runnable = Runnable {
                (tag as? StickerItem.TextSticker.MultiTextSticker)?.run {
                    getStickerViewModel()?.updateMultiTextStickerPosition(view)
                }
            }
            pendingPositionRunnable = runnable
            pendingMap[view.hashCode()] = runnable
            postDelayed(runnable, 500L)
        }
    }

    class Placeholder

    companion object {
        private const val TAG = "StickerDragFakerFragment"

        /**
         * Takes the union of all child rects: the smallest left and top and the largest right and
         * bottom. For example, (100,200,400,300) and (300,250,700,500) give (100,200,700,500) and
         * a size of 600x300. An empty list gives a zero rect and size. Left is clamped to 0 and
         * right to the display width, so a right edge of 1200 on a 1080 px display becomes 1080;
         * top and bottom are not clamped.
         */
        fun combineViewParams(childViewsParams: ArrayList<FakeChildParams>): CombinedViewParams {
            var left: Int? = null
            childViewsParams.forEach {
                if (left == null || it.rect.left < left!!) {
                    left = it.rect.left
                }
            }
            left = left ?: 0
            var top: Int? = null
            childViewsParams.forEach {
                if (top == null || it.rect.top < top!!) {
                    top = it.rect.top
                }
            }
            top = top ?: 0
            var right: Int? = null
            childViewsParams.forEach {
                if (right == null || it.rect.right > right!!) {
                    right = it.rect.right
                }
            }
            right = right ?: 0
            var bottom: Int? = null
            childViewsParams.forEach {
                if (bottom == null || it.rect.bottom > bottom!!) {
                    bottom = it.rect.bottom
                }
            }
            bottom = bottom ?: 0
            var fLeft = left!!
            if (fLeft < 0) {
                BeautyLog.logError(TAG, "[addMultiStickerFakeView] out of bounds left=$fLeft")
                fLeft = 0
            }
            val screenWidth = DialogUtils.getDisplayMetrics().widthPixels
            if (right!! > screenWidth) {
                BeautyLog.logError(TAG, "[addMultiStickerFakeView] out of bounds right=$right")
                right = screenWidth
            }
            val combineViewParams = CombinedViewParams(
                (right!! - fLeft) to (bottom!! - top!!),
                Rect(fLeft, top!!, right!!, bottom!!)
            )
            BeautyLog.logInfo(TAG, "[addMultiStickerFakeView] combineViewRect=$combineViewParams")
            return combineViewParams
        }

        /**
         * Prefers the plane state unless its width or height scale is zero, in which case the text
         * state is used. The result can still be null, and callers then skip the item.
         */
        private fun MultiTextItem.pickValidState(): MultiTextProperty? {
            return (this.planeStateFlow.value as MultiTextProperty?)?.run {
                // 平面状态尺寸为0时使用文本状态
                if (w == 0f || h == 0f) {
                    null
                } else {
                    this
                }
            }
                ?: (this.textStateFlow.value as MultiTextProperty?)
        }
    }

}
