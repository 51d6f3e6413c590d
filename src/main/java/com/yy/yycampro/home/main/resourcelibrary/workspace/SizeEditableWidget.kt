/*
 * Hosts caller content in an inner container framed by a white border, with a delete handle at the
 * top-end corner and a resize handle at the bottom-end corner, each centred on its corner. Touch
 * handling goes to two listener objects, which get mutable Ref holders created in init so gesture
 * start values survive from one MotionEvent to the next. swapOrientation swaps the layout size and
 * inverts aspectRatio. Before the swap it records position ratios, then registers a
 * SizeChangeListener on the parent so the placement can be restored after the parent lays out
 * again. Every layout change that moves or resizes the widget pushes its outer rectangle,
 * translation included, to the texture frame facade as a crop rect within the parent size.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.yy.yycampro.R
import com.yy.yycampro.home.impl.thunder.texture.api.TextureFrameFacade
import kotlin.jvm.internal.Ref
import tv.athena.klog.api.KLog
import unnamed.ClickHandler
import unnamed.DisplayUtils
import unnamed.ResizeTouchListener
import unnamed.ZoomTouchListener

open class SizeEditableWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        /**
         * The handles are handleSize square. The widget is padded by handleHalf, and each handle
         * sits at a margin of -handleOffset. With a 26dp handle, that puts it over the band from 0
         * to 26dp at the widget's own edge, centred on the border's corner.
         */
        val handleSize: Int = DisplayUtils.dpToPxInt(26)
        val handleHalf: Int = handleSize / 2
        val handleOffset: Int = handleHalf
        val touchPadding: Int = DisplayUtils.dpToPxInt(16)
    }

    var minWidth: Int = 0
    var minHeight: Int = 0
    var ratioLocked: Boolean = false
    /**
     * swapOrientation inverts this only when it is positive; zero or negative values pass through
     * unchanged.
     */
    var aspectRatio: Float = 1f
    lateinit var container: FrameLayout
    private val border: View
    private val resizeHandle: AppCompatImageView
    @JvmField
    var onDeleteClick: (() -> Unit)? = null

    var dragging: Boolean = false

    init {
        if (id == View.NO_ID) {
            id = View.generateViewId()
        }
        setLayerType(LAYER_TYPE_HARDWARE, null)
        // The padding leaves the outer half of each handle room inside the widget's bounds, so the
        // border and container fill only the inner area.
        setPadding(handleHalf, handleHalf, handleHalf, handleHalf)

        // Both are disabled so the handles can extend past the padded area, through their negative
        // margins, without being cut off.
        clipChildren = false
        clipToPadding = false

        container = FrameLayout(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            )
        }
        // The order of addView sets drawing and touch order: container at the bottom, then border,
        // the delete handle, and finally the resize handle, which is added last, at the end of
        // init.
        addView(container)

        // A 2dp white stroke with square corners, drawn over the same padded area as the
        // container.
        border = View(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
            background = GradientDrawable().apply {
                setStroke(DisplayUtils.dpToPxInt(2), Color.WHITE)
                cornerRadius = 0f
            }
            visibility = View.VISIBLE
        }
        addView(border)

        // The delete handle is kept in no field. Its click calls onDeleteClick, and does nothing
        // while that is null.
        createHandle(R.drawable.ic_cancel).apply {
            layoutParams = LayoutParams(handleSize, handleSize).apply {
                gravity = Gravity.TOP or Gravity.END
                topMargin = -handleOffset
                rightMargin = -handleOffset
            }
            // Inner padding shrinks the icon inside the 26dp circle; the resize handle uses 6dp
            // instead.
            val p = DisplayUtils.dpToPxInt(8)
            setPadding(p, p, p, p)
            setOnClickListener(ClickHandler(this@SizeEditableWidget, 5))
            visibility = View.GONE
        }.also { addView(it) }

        resizeHandle = createHandle(R.drawable.ic_resize_handle).apply {
            layoutParams = LayoutParams(handleSize, handleSize).apply {
                gravity = Gravity.BOTTOM or Gravity.END
                rightMargin = -handleOffset
                bottomMargin = -handleOffset
            }
            val p = DisplayUtils.dpToPxInt(6)
            setPadding(p, p, p, p)
            visibility = View.GONE
        }

        // These holders belong only to the resize handle's listener. firstTouch starts true; the
        // other holders start at zero.
        val startX = Ref.FloatRef()
        val startY = Ref.FloatRef()
        val startWidth = Ref.IntRef()
        val startHeight = Ref.IntRef()
        val firstTouch = Ref.BooleanRef()
        firstTouch.element = true

        resizeHandle.setOnTouchListener(
            ResizeTouchListener(
                this,
                startX,
                startY,
                startWidth,
                startHeight,
                firstTouch
            )
        )

        // This is a separate set of holders for the listener on the whole widget, so its gesture
        // state never mixes with the resize handle's.
        val zoomStartX = Ref.FloatRef()
        val zoomStartY = Ref.FloatRef()
        val startTranslationX = Ref.FloatRef()
        val startTranslationY = Ref.FloatRef()
        val moved = Ref.BooleanRef()
        val longPressed = Ref.BooleanRef()
        val pinching = Ref.BooleanRef()
        val startDistance = Ref.FloatRef()
        val zoomStartWidth = Ref.IntRef()
        val zoomStartHeight = Ref.IntRef()

        setOnTouchListener(
            ZoomTouchListener(
                this,
                zoomStartX,
                zoomStartY,
                startTranslationX,
                startTranslationY,
                moved,
                longPressed,
                pinching,
                startDistance,
                zoomStartWidth,
                zoomStartHeight
            )
        )

        // The resize handle is added last, so it draws above the border and container and is the
        // first child offered touches in its corner.
        addView(
            resizeHandle
        )
    }
    /**
     * Outer bounds of the widget in parent coordinates, handles and padding included, with
     * translation already applied.
     */
    data class ParentRect(
        val left: Float,
        val top: Float,
        val width: Float,
        val height: Float
    )

    /**
     * Added to the layout left/top to form the anchor that swapOrientation converts into a ratio;
     * 0 means no offset.
     */
    var dragOffsetX = 0f
    var dragOffsetY = 0f

    /**
     * Here -1 means unset. swapOrientation reads these only when they are positive, and swaps them
     * only when both are positive.
     */
    var originalWidth = -1;
    var originalHeight = -1;
    /**
     * Each call makes a new view with a fresh id, a red oval background and its icon tinted white.
     */
    fun createHandle(drawableRes: Int): AppCompatImageView {
        return AppCompatImageView(context).apply {
            id = View.generateViewId()
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(context.getColor(R.color.panda_status_error_red))
            }
            setImageResource(drawableRes)
            imageTintList = ContextCompat.getColorStateList(context, R.color.white_color)
        }
    }

    /**
     * Returns without doing anything when the widget has no ViewGroup parent. Ratios are computed
     * from the pre-swap state, because the new layout params invalidate the old position.
     * Restoring them is left to a listener that fires on the parent's next layout.
     */
    fun swapOrientation() {
        val parentView = parent as? ViewGroup ?: return
        val outerRect = getOuterRectInParent()
        val parentWidth = parentView.width.toFloat()
        val parentHeight = parentView.height.toFloat()
        val oldWidthPx = layoutParams.width.toFloat()
        val oldHeightPx = layoutParams.height.toFloat()
        val oldMeasuredWidth = width
        val oldMeasuredHeight = height
        val oldContainerWidth = container.width
        val oldContainerHeight = container.height
        val oldAspectRatio = aspectRatio
        val oldTranslationX = translationX
        val oldTranslationY = translationY

        KLog.i(
            "SizeEditableWidget",
            "swapOrientation start parent=${parentWidth.toInt()}x${parentHeight.toInt()} " +
                    "measured=${oldMeasuredWidth}x${oldMeasuredHeight} " +
                    "layoutParams=${oldWidthPx.toInt()}x${oldHeightPx.toInt()} " +
                    "container=${oldContainerWidth}x${oldContainerHeight} " +
                    "aspectRatio=$oldAspectRatio " +
                    "translation=($oldTranslationX,$oldTranslationY)"
        )

        // 如果父视图尺寸为 0，还是要更新 LayoutParams，但不需要保持位置比例
        if (parentWidth == 0f || parentHeight == 0f) {
            // With an unmeasured parent there is nothing to take ratios from, so only the size and
            // aspectRatio are swapped. No listener is registered, and originalWidth/originalHeight
            // stay as they are.
            val newLayoutParams = layoutParams.apply {
                val tempWidth = width
                width = height
                height = tempWidth
            }
            layoutParams = newLayoutParams
            if (aspectRatio > 0f) {
                aspectRatio = 1f / aspectRatio
            }
            KLog.i(
                "SizeEditableWidget",
                "swapOrientation noParentLayout " +
                        "newLp=${newLayoutParams.width}x${newLayoutParams.height} " +
                        "aspectRatio=$aspectRatio"
            )
            return
        }

        // 外层 widgetBounds 的左上角位置比例 (左上角位于父容器的位置比例)
        val outerFreeWidth = if (outerRect != null) (parentWidth - outerRect.width).coerceAtLeast(0f) else 0f
        val outerLeftRatio =
            if (outerRect != null && outerFreeWidth > 0f) outerRect.left / outerFreeWidth else 0f
        val outerFreeHeight = if (outerRect != null) (parentHeight - outerRect.height).coerceAtLeast(0f) else 0f
        val outerTopRatio =
            if (outerRect != null && outerFreeHeight > 0f) outerRect.top / outerFreeHeight else 0f

        // 锚点位置比例：(左上角 + 拖拽偏移) / (父容器尺寸 - 原始尺寸含手柄)
        val originalOuterWidth = if (originalWidth > 0) originalWidth + handleSize else -1
        val originalOuterHeight = if (originalHeight > 0) originalHeight + handleSize else -1
        // Layout left/top is used here without translation, unlike outerRect, with the drag offset
        // added instead.
        val anchorX = left + dragOffsetX
        val anchorY = top + dragOffsetY
        val anchorXRatio =
            if (originalOuterWidth > 0 && parentWidth > originalOuterWidth) anchorX / (parentWidth - originalOuterWidth) else 0f
        val anchorYRatio =
            if (originalOuterHeight > 0 && parentHeight > originalOuterHeight) anchorY / (parentHeight - originalOuterHeight) else 0f

        // --- 应用旋转 ---

        val newWidthPx = oldHeightPx.toInt()
        val newHeightPx = oldWidthPx.toInt()

        // The new size comes from the old layout params, not the measured size. A constant such as
        // MATCH_PARENT (-1) therefore moves to the other axis unchanged.
        val newLayoutParams = layoutParams.apply {
            width = newWidthPx
            height = newHeightPx
        }
        // Assigning layoutParams requests a new layout, and that relayout is what the parent
        // listener waits for.
        layoutParams = newLayoutParams

        // 更新全局宽高比
        if (aspectRatio > 0) {
            // Example: 16/9 ≈ 1.78 becomes 0.5625, so the ratio matches the swapped size.
            aspectRatio = 1f / aspectRatio
        }

        KLog.i(
            "SizeEditableWidget",
            "swapOrientation applySwap newLp=${newLayoutParams.width}x${newLayoutParams.height} " +
                    "aspectRatio=$aspectRatio " +
                    "outerRatio=($outerLeftRatio,$outerTopRatio)"
        )
        // Swapping these keeps them in step with the rotated size, so the next swap computes
        // originalOuterWidth for the right axis.
        if (originalWidth > 0 && originalHeight > 0) {
            val tempWidth = originalWidth
            originalWidth = originalHeight
            originalHeight = tempWidth
        }

        // Receives the parent's size from before the swap plus both ratio pairs. A new listener is
        // added on every swap.
        parentView.addOnLayoutChangeListener(
            SizeChangeListener(
                parentWidth,
                parentHeight,
                this,
                outerLeftRatio,
                outerTopRatio,
                anchorXRatio,
                anchorYRatio
            )
        )
    }


    /**
     * Returns quietly if the facade is unavailable: an exception thrown while getting it is
     * swallowed by runCatching and treated like a null. It also returns when there is no ViewGroup
     * parent. Content size is the parent's size, and the crop rect is the widget's outer rect, so
     * the recorded region follows the widget's on-screen bounds.
     */
    fun syncScreenRecordLayoutRect() {

        val facade = runCatching { TextureFrameFacade.instanceOrNull() }.getOrNull() ?: return
        val parentView = parent as? ViewGroup ?: return

        // 记录 View 尺寸：这里我们取父容器尺寸 (Parent Width/Height)
        val viewWidth = parentView.width
        val viewHeight = parentView.height

        val outerRect = getOuterRectInParent()

        KLog.i(
            "SizeEditableWidget",
            "syncScreenRecordLayoutRect parent=${viewWidth}x${viewHeight} " +
                    "measured=${width}x${height} " +
                    "layoutParams=${layoutParams.width}x${layoutParams.height} " +
                    "container=${container.width}x${container.height} " +
                    "left=$left top=$top x=$x y=$y " +
                    "translation=($translationX,$translationY) " +
                    "outerRect=${outerRect?.left ?: -1f},${outerRect?.top ?: -1f}," +
                    "${outerRect?.width ?: -1f},${outerRect?.height ?: -1f}"
        )

        // Nothing is sent while the parent or the widget is still unmeasured, because
        // getOuterRectInParent returns null then.
        if (viewWidth > 0 && viewHeight > 0 && outerRect != null) {
            val ctrl = facade.ensureLayoutController()

            // 记录位置：outerRect.left 和 top 是左上角坐标
            val cropLeft = outerRect.left
            val cropTop = outerRect.top
            val cropWidth = outerRect.width
            val cropHeight = outerRect.height

            ctrl.updateContentRect(
                viewWidth = viewWidth,
                viewHeight = viewHeight,
                layoutLeft = cropLeft,
                layoutTop = cropTop,
                layoutWidth = cropWidth,
                layoutHeight = cropHeight
            )
            val layout = ctrl.layout
            // Rotation is set to 0 on a copy of the current layout, with its other fields kept.
            // Orientation is then expressed only by the rect's width and height.
            ctrl.layout = layout.copy(rotation = 0f)

            KLog.i(
                "SizeEditableWidget",
                "syncScreenRecordLayoutRect applied rect=($cropLeft,$cropTop,$cropWidth,$cropHeight) view=${viewWidth}x${viewHeight}"
            )
        }
    }

    /**
     * Returns null until both the widget and the parent have a positive size. Otherwise it returns
     * the padded width and height at the translated position.
     */
    private fun getOuterRectInParent(): ParentRect? {
        val parentView = parent as? ViewGroup ?: return null
        val currentW = width
        val currentH = height
        if (currentW <= 0 || currentH <= 0 || parentView.width <= 0 || parentView.height <= 0) return null

        val left = left + translationX
        val top = top + translationY

        return ParentRect(
            left = left,
            top = top,
            width = currentW.toFloat(),
            height = currentH.toFloat()
        )
    }

    /**
     * The facade is synced only when the bounds actually changed, not on every layout pass.
     */
    final override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            KLog.i(
                "SizeEditableWidget",
                "onLayout changed measured=${right - left}x${bottom - top} " +
                        "container=${container.width}x${container.height} " +
                        "translation=(${translationX},${translationY})"
            )
            syncScreenRecordLayoutRect()
        }
    }

    /**
     * The border stays visible in both states; only the resize handle follows selection.
     */
    fun setSelectedState(isSelected: Boolean) {
        border.isVisible = true
        resizeHandle.isVisible = isSelected
    }
}
