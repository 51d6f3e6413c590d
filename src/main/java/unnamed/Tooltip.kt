/*
 * Shows a text bubble as a popup beside an anchor view, with its arrow pointing at the anchor from
 * the chosen side. showAt sets the arrow size for the direction, measures the bubble, and places
 * the popup above, below, left or right of the anchor. calculateXOffset or calculateYOffset
 * centres the bubble on the anchor, pushes it back inside the screen edges, and stores in
 * arrowPosition where along the bubble the arrow must sit to keep pointing at the anchor. That
 * value is handed to the bubble after showing. An optional delay schedules dismissal, and every
 * dismissal notifies the dismiss listener.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow

import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import tv.athena.live.beauty.ui.newui.effect.widget.BubbleLayout

open class Tooltip(
    private val context: Context,
    private val onDismissListener: ((Tooltip) -> Unit)? = null,
    private val onBubbleClickListener: (() -> Unit)? = null
) : PopupWindow(context) {

    // ====================== 私有属性 ======================
    private val bubbleLayout: BubbleLayout

    /**
     * Arrow offset along the bubble edge, in pixels. Each offset calculation overwrites it, and
     * showAt reads it only after one has run.
     */
    private var arrowPosition = 12f

    private val delayedDismiss = Runnable { dismiss() }

    /**
     * Gap kept between the bubble and the screen edge when the centred bubble would spill over.
     */
    private val edgePadding: Int = DimensionUtils.dpToPx(12f)
    private val bubbleMargin: Int = DimensionUtils.dpToPx(8f)
    /**
     * Arrow sizes in dp, which applyArrowSizes swaps for side arrows. Half of the size along the
     * edge is subtracted from arrowPosition.
     */
    private var arrowWidth: Float = 14f
    private var arrowHeight: Float = 7f
    private val arrowEnabled: Boolean = true
    /**
     * Read only in the in-bounds branch of calculateXOffset, where it shifts x into root-view
     * coordinates. Nothing in this class sets it to true.
     */
    private var clampToRoot: Boolean

    init {
        clampToRoot = false

        // 初始化PopupWindow
        setContentView(FrameLayout(context))

        // 初始化BubbleLayout
        bubbleLayout = BubbleLayout(context).apply {
            // The arrow starts pointing down; showAt replaces this with the requested direction.
            setArrowDirection(ArrowDirection.BOTTOM.value)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setOnClickListener {
                onBubbleClickListener?.invoke()
            }
            (contentView as ViewGroup).addView(this)
            // Tapping the bubble notifies the caller, then closes the popup.
            val closeHandler: View.OnClickListener = ClickHandler(this@Tooltip, 8)
            setOnClickListener {
                onBubbleClickListener?.invoke()
                closeHandler.onClick(it)
            }
        }

        // 设置PopupWindow属性
        isFocusable = true
        // Together with isFocusable, this lets a tap outside the bubble close the popup.
        isOutsideTouchable = true
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Transparent, so only the bubble's own drawing shows.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * 设置文字内容
     * @param text 文字内容
     */
    fun setBubbleText(text: CharSequence?) {
        bubbleLayout.setText(text)
    }

    /**
     * Centres the bubble horizontally over the anchor and keeps it on screen. For example, an
     * anchor at x 20 with width 40 and a popup 200 wide gives desiredX 20 + 20 - 100 = -60.
     * arrowPosition then becomes 100 - 60 - edgePadding and x becomes edgePadding, so the arrow
     * moves left to stay over the anchor.
     */
    private fun calculateXOffset(anchor: View, popupSize: IntArray, useWindowCoord: Boolean): Float {
        val anchorLoc = IntArray(2)
        if (useWindowCoord) {
            anchor.getLocationInWindow(anchorLoc)
        } else {
            anchor.getLocationOnScreen(anchorLoc)
        }

        // Left edge that puts the popup's centre on the anchor's midpoint.
        var desiredX = anchorLoc[0] + anchor.width / 2 - popupSize[0] / 2

        // Bounds checking
        val displayMetrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        // If the window service is missing, the metrics stay zero. screenWidth is then 0, and any
        // positive right edge counts as overflowing.
        wm?.defaultDisplay?.getRealMetrics(displayMetrics)
        val screenWidth = displayMetrics.widthPixels

        // Right edge of the centred popup.
        val anchorRight = anchorLoc[0] + anchor.width / 2 + popupSize[0] / 2

        when {
            desiredX < 0 -> {
                arrowPosition = (popupSize[0] / 2).toFloat() + desiredX - edgePadding
                desiredX = edgePadding
            }
            // For example, on a 1080-pixel screen a right edge of 1130 gives overlap 50. The popup
            // moves left by 50 plus edgePadding, and the arrow moves right of centre by the same
            // amount.
            screenWidth - anchorRight < 0 -> {
                val overlap = anchorRight - screenWidth
                desiredX -= (overlap + edgePadding)
                arrowPosition = (popupSize[0] / 2).toFloat() + overlap + edgePadding
            }
            else -> {
                arrowPosition = popupSize[0]/2f
                // x is shifted by the root view's own offset only when clamping is on and the
                // common service reports enabled.
                if (clampToRoot && getCommonSingleService().isEnabled()) {
                    val parentCoord = intArrayOf(0, 0)
                    if (useWindowCoord) {
                        anchor.rootView.getLocationInWindow(parentCoord)
                    } else {
                        anchor.rootView.getLocationOnScreen(parentCoord)
                    }
                    // Make the x position relative to the root view
                    desiredX -= parentCoord[0]
                }
            }
        }
        // Subtracts half the arrow width in pixels, so arrowPosition marks where the arrow starts
        // rather than its centre.
        arrowPosition -= DimensionUtils.dpToPx(arrowWidth/2f).toFloat()
        return desiredX.toFloat()
    }

    /**
     * Vertical counterpart used for side arrows. It centres the bubble on the anchor's midline,
     * keeps it within the real screen height, and adjusts arrowPosition the same way as
     * calculateXOffset.
     */
    private fun calculateYOffset(anchor: View, popupSize: IntArray, useWindowCoord: Boolean): Float {
        val anchorLoc = IntArray(2)
        if (useWindowCoord) {
            anchor.getLocationInWindow(anchorLoc)
        } else {
            anchor.getLocationOnScreen(anchorLoc)
        }
        // For example, an anchor at y 500 with height 40 and a popup 100 tall gives 500 - (100 -
        // 40) / 2 = 470.
        var desiredY = anchorLoc[1] - (popupSize[1] - anchor.height) / 2

        val displayMetrics = DisplayMetrics()
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        wm?.defaultDisplay?.getRealMetrics(displayMetrics)
        val screenHeight = displayMetrics.heightPixels

        // Bottom edge of the centred popup, compared against the screen height.
        val anchorBottom = desiredY + popupSize[1]

        if (desiredY < 0) {
            arrowPosition = (popupSize[1] / 2).toFloat() + desiredY - edgePadding
            desiredY = edgePadding
        } else if (screenHeight - anchorBottom < 0) {
            val overlap = anchorBottom - screenHeight
            desiredY -= (overlap + edgePadding)
            arrowPosition = (popupSize[1] / 2).toFloat() + overlap + edgePadding
        } else {
            arrowPosition = popupSize[1]/2f
        }
        // Uses half the arrow height, because a side arrow's length along the edge is its height.
        arrowPosition -= DimensionUtils.dpToPx(arrowHeight/2f).toFloat()
        return desiredY.toFloat()
    }

    /**
     * Up and down arrows are 14 wide by 7 tall, and side arrows swap these. This changes how far
     * the offset calculations shift arrowPosition.
     */
    private fun applyArrowSizes(direction: ArrowDirection) {
        if (!arrowEnabled) return
        when (direction) {
            ArrowDirection.BOTTOM, ArrowDirection.TOP -> {
                arrowWidth = 14f
                arrowHeight = 7f
            }
            else -> {
                arrowWidth = 7f
                arrowHeight = 14f
            }
        }
    }

    /**
     * Every dismissal, whether by tap, by the delayed runnable or by PopupWindow itself, reports
     * to the listener after the window closes.
     */
    final override fun dismiss() {
        bubbleLayout.removeCallbacks(delayedDismiss)
        super.dismiss()
        onDismissListener?.invoke(this)
    }

    /**
     * Returns at once for a null anchor. yOffset is the gap from the anchor along the arrow's
     * axis, so for LEFT and RIGHT it is applied horizontally.
     */
    fun showAt(anchor: View?, yOffset: Int, direction: ArrowDirection, delay: Long) {
        if (anchor == null) return
        applyArrowSizes(direction)
        bubbleLayout.setArrowDirection(direction.value)

        val location = IntArray(2)
        // Window coordinates, matching the window-based offsets computed below.
        anchor.getLocationInWindow(location)

        // Unspecified specs let the bubble size itself to its content, and the measured size
        // drives all placement.
        bubbleLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val popupSize = intArrayOf(bubbleLayout.measuredWidth, bubbleLayout.measuredHeight)

        bubbleLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popupSize[1] = bubbleLayout.measuredHeight

        when (direction) {
            // A BOTTOM arrow puts the bubble above the anchor: its top is the anchor's top minus
            // the gap and the bubble height.
            ArrowDirection.BOTTOM -> {
                val xOffset = calculateXOffset(anchor, popupSize, true).toInt()
                showAtLocation(
                    anchor,
                    Gravity.NO_GRAVITY,
                    xOffset,
                    location[1] - yOffset - popupSize[1]
                )
            }
            // A TOP arrow puts the bubble below the anchor's bottom edge, plus the gap.
            ArrowDirection.TOP -> {
                val xOffset = calculateXOffset(anchor, popupSize, true).toInt()
                showAtLocation(
                    anchor,
                    Gravity.NO_GRAVITY,
                    xOffset,
                    location[1] + anchor.height + yOffset
                )
            }
            // A LEFT arrow puts the bubble right of the anchor, vertically centred by
            // calculateYOffset.
            ArrowDirection.LEFT -> {
                val yOffsetCalc = calculateYOffset(anchor, popupSize, true).toInt()
                showAtLocation(
                    anchor,
                    Gravity.NO_GRAVITY,
                    location[0] + anchor.width + yOffset,
                    yOffsetCalc
                )
            }
            // A RIGHT arrow puts the bubble left of the anchor, ending yOffset pixels before it.
            ArrowDirection.RIGHT -> {
                val yOffsetCalc = calculateYOffset(anchor, popupSize, true).toInt()
                showAtLocation(
                    anchor,
                    Gravity.NO_GRAVITY,
                    location[0] - popupSize[0] - yOffset,
                    yOffsetCalc
                )
            }
            else -> {}
        }

        // Applied after showAtLocation, using the value the offset calculation just stored.
        bubbleLayout.setArrowPosition(arrowPosition)
        // With a zero or negative delay the tooltip stays until it is tapped or dismissed.
        bubbleLayout.removeCallbacks(delayedDismiss)
        if (delay > 0) {
            bubbleLayout.postDelayed(delayedDismiss, delay)
        }
    }

    companion object {
        val DEFAULT_GRAVITY: Int = Gravity.NO_GRAVITY
        @JvmStatic
        fun showAnchored(tooltip: Tooltip, anchor: View?, yOffset: Int, direction: ArrowDirection) {
            tooltip.showAt(anchor, yOffset, direction, 0L)
        }
    }
}
