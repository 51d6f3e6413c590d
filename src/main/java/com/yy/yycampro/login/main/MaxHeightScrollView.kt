/*
 * ScrollView that grows with its content up to maxHeight pixels and scrolls beyond that. The
 * default cap is half the screen height, so the area-code popup never covers the whole screen.
 */
package com.yy.yycampro.login.main

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class MaxHeightScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ScrollView(context, attrs, defStyleAttr) {

    var maxHeight: Int = context.resources.displayMetrics.heightPixels / 2
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val capped = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, if (maxHeight > 0) capped else heightMeasureSpec)
    }
}
