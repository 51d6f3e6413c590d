/*
 * Implements a tooltip bubble: a text tip inside a background container, with four arrow views of
 * which exactly one is visible. setArrowDirection maps an integer to an ArrowDirection and
 * refreshes arrow visibility. setArrowPosition then moves the top or bottom arrow along its edge,
 * so the direction must be set before the position. Padding and text calls are redirected to the
 * tip view instead of this frame, and background drawables go to the arrow container.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import tv.athena.live.beauty.R
import unnamed.ArrowCustomizer

/**
 * context is kept as a property because setBackground reads resources from it after construction.
 */
class BubbleLayout @JvmOverloads constructor(
    private val context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    /**
     * All of these views are looked up once in init. The container and the tip are nullable, and
     * every use of them checks for null.
     */
    private val arrowContainer: LinearLayout?
    private val leftArrow: ImageView
    private val rightArrow: ImageView
    private val topArrow: ImageView
    private val bottomArrow: ImageView
    private val tipView: TextView?
    private var arrowDirection: ArrowDirection = ArrowDirection.BOTTOM

    init {
        // Inflating with this as the parent attaches the layout as a child of this frame, so root
        // is this view itself.
        val root = LayoutInflater.from(context).inflate(R.layout
            .layout_bubble, this)
        arrowContainer = root.findViewById(R.id.arrow_container)

        tipView = root.findViewById(R.id.bubble_tip)
        leftArrow =
            root.findViewById(R.id.left_arrow)

        rightArrow =
            root.findViewById(R.id.right_arrow)
        topArrow =
            root.findViewById(R.id.top_arrow)
        bottomArrow =
            root.findViewById(R.id.bottom_arrow)

        // Applies the default BOTTOM direction once all arrow views have been found.
        updateArrowVisibility()
    }

    private fun updateArrowVisibility() {
        // Every branch sets all four arrows, so switching direction also hides the arrow that was
        // visible before.
        when(arrowDirection) {
            ArrowDirection
                .LEFT -> {
                leftArrow.setVisibility(View.VISIBLE)
                rightArrow.setVisibility(View.GONE)
                topArrow.setVisibility(View.GONE)
                bottomArrow.setVisibility(View.GONE)
            }
            ArrowDirection.RIGHT ->{
                leftArrow.setVisibility(View.GONE)
                rightArrow.setVisibility(View.VISIBLE)
                topArrow.setVisibility(View.GONE)
                bottomArrow.setVisibility(View.GONE)
            }
            ArrowDirection.TOP ->{
                leftArrow.setVisibility(View.GONE)
                rightArrow.setVisibility(View.GONE)
                topArrow.setVisibility(View.VISIBLE)
                bottomArrow.setVisibility(View.GONE)
            }
            ArrowDirection.BOTTOM ->{
                leftArrow.setVisibility(View.GONE)
                rightArrow.setVisibility(View.GONE)
                topArrow.setVisibility(View.GONE)
                bottomArrow.setVisibility(View.VISIBLE)
            }
        }
    }

    fun getTip(): TextView? {
        return tipView
    }

    fun setArrowCustomizer(arrowCustomizer:
        ArrowCustomizer?
    ) {

    }

    /**
     * Matches against each ArrowDirection.value, not its ordinal, and the first match wins.
     */
    fun setArrowDirection(direction: kotlin.Int) {
        // unknown values fall back to LEFT
        var newDirection = ArrowDirection.LEFT
        for (directionItem in ArrowDirection.values()) {
            if (direction == directionItem.value) {
                newDirection = directionItem
                break
            }
        }
        arrowDirection = newDirection
        updateArrowVisibility()
    }

    /**
     * Only the TOP and BOTTOM arrows move; for LEFT and RIGHT the position is ignored. The float
     * is truncated toward zero, so 12.7 becomes a marginStart of 12. The cast requires these
     * arrows to have RelativeLayout parameters.
     */
    fun setArrowPosition(mArrowPosition: Float) {
        when (arrowDirection) {
            ArrowDirection.TOP -> {
                (topArrow.layoutParams as RelativeLayout.LayoutParams).apply {
                    marginStart = mArrowPosition.toInt()
                }.let {
                    // Assigning layoutParams again requests a new layout, so the changed margin
                    // takes effect.
                    topArrow.layoutParams = it
                }
            }
            ArrowDirection.BOTTOM -> {
                (bottomArrow.layoutParams as RelativeLayout.LayoutParams).apply {
                    marginStart = mArrowPosition.toInt()
                }.let {
                    bottomArrow.layoutParams = it
                }
            }
            else -> {

            }
        }
    }

    /**
     * If the drawable lookup throws, the stack trace is printed and the container keeps its
     * current background.
     */
    fun setBackground(@DrawableRes resId: kotlin.Int) {
        var drawable: Drawable? = null
        try {
            drawable = context.resources.getDrawable(resId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (drawable != null) {
            arrowContainer?.setBackground(drawable)
        }
    }

    /**
     * Because this method is overridden, padding never applies to the frame itself. It goes to the
     * tip, and it is dropped when there is no tip.
     */
    override fun setPadding(left: kotlin.Int, top: kotlin.Int, right: kotlin.Int, bottom: kotlin.Int) {
        if (tipView == null) return
        tipView?.setPadding(left, top, right, bottom)
    }

    override fun setPaddingRelative(start: kotlin.Int, top: kotlin.Int, end: kotlin.Int, bottom: kotlin.Int) {
        if (tipView == null) return
        tipView?.setPaddingRelative(start, top, end, bottom)
    }

    /**
     * Null or empty text is ignored and the previous tip text stays, so this method cannot clear
     * the tip.
     */
    fun setText(text: CharSequence?) {
        if(!TextUtils.isEmpty(text)){
            tipView?.text = text
        }
    }

    fun setTextColor(@ColorInt color: kotlin.Int) {
        if (tipView == null) return
        try {
            tipView?.setTextColor(color)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Zero or negative sizes are ignored. Positive values go to TextView.setTextSize, which treats
     * them as scaled pixels.
     */
    fun setTextSize(size: kotlin.Float) {
        if (tipView == null) return
        if (size > 0) {
            tipView?.setTextSize(size)
        }
    }
}
