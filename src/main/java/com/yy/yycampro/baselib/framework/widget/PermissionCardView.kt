/*
 * Shows a permission guide card by inflating one of two layouts into this LinearLayout, and lets
 * callers set its description text.
 */
package com.yy.yycampro.baselib.framework.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.yy.yycampro.baselib.R
import unnamed.ActivityTracker

/**
 * @Description: 权限申请引导 view。
 */
class PermissionCardView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val descView: TextView?

    init {
        // The first layout is used only when deviceSupport is non-null and isSupported() returns
        // true; a null deviceSupport falls through to the default layout.
        if (ActivityTracker.deviceSupport?.isSupported() == true) {
            LayoutInflater.from(context)
                    .inflate(R.layout.view_perdemission_card_harmony, this, true)
        } else {
            LayoutInflater.from(context)
                .inflate(R.layout.view_perdemission_card, this, true)
        }
        // Both layouts are looked up by the same id, so descView is null if the inflated layout
        // lacks desc_text_view, and setDesc then does nothing.
        descView = findViewById(R.id.desc_text_view)
    }

    fun setDesc(desc: String) {
        descView?.text = desc
    }

}
