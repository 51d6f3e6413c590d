/*
 * A RecyclerView that never grows taller than maxHeight pixels (0 means no limit).
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Caps the height by measuring with an AT_MOST spec of maxHeight in place of the parent's height
 * spec, so with maxHeight 600, items needing 900 px measure at most 600 and scroll; negative
 * values also keep the parent's spec, and every assignment requests a new layout.
 */
class MaxHeightRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs) {

    var maxHeight: Int = 0
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val spec = if (maxHeight > 0) {
            View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        } else {
            heightSpec
        }
        super.onMeasure(widthSpec, spec)
    }
}
