/*
 * A GridView that caps its own height. At construction it reads a dp attribute and stores it as
 * pixels in maxHeight. onMeasure then swaps the incoming height spec for an AT_MOST spec bounded
 * by that cap, and copies the cap into layoutParams.height before delegating to GridView's
 * measuring.
 */
package tv.athena.revenue.payui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView
import tv.athena.revenue.paybaseui.R
import unnamed.DimensionConverter
import unnamed.Logger

@Suppress("LeakingThis")
class MaxHeightGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : GridView(context, attrs, defStyleAttr) {


    /**
     * Cap in pixels, with -1 meaning no cap. Init always overwrites it, so -1 is only seen if a
     * caller sets it afterwards.
     */
    @JvmField
    var maxHeight: Int = -1


    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightGridView)
        // Integer.MAX_VALUE shr 2 (536870911) is the default that marks the attribute as absent.
        // It is stored without dp conversion, so the cap is then effectively unbounded.
        val maxHeightDp = typedArray.getInteger(0, Integer.MAX_VALUE shr 2)
        if (maxHeightDp != Integer.MAX_VALUE shr 2) {
            maxHeight = DimensionConverter.dpToPx(maxHeightDp)
        } else {
            maxHeight = maxHeightDp
        }

        // The TypedArray must be recycled once read; the attribute value has already been copied
        // into maxHeight.
        typedArray.recycle()

    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {

        var finalHeightSpec = heightSpec
        try {
            // 获取高度
            val measuredWidth = View.MeasureSpec.getSize(finalHeightSpec)
            var measureHeight = measuredWidth
            if (maxHeight != -1) {
                measureHeight = maxHeight
                finalHeightSpec =
                        View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
            } else {
                // With no cap, the incoming height size is kept but the mode becomes UNSPECIFIED,
                // so the grid may grow to its full content height.
                finalHeightSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.UNSPECIFIED)
            }
            // Throws if layoutParams is still null. The catch only logs it, and finally still
            // measures with the height spec already rebuilt above.
            layoutParams.height = measureHeight
        } catch (e: Exception) {
            Logger.e("ScrollViewWithMaxHeight", "error: $e")
        } finally {
            super.onMeasure(widthSpec, finalHeightSpec)
        }

    }
}
