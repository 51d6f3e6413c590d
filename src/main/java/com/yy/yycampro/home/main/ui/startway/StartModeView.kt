/*
 * Shows a selectable start-mode entry with an icon, a title and an optional tip dot, inflated from
 * one layout into this RelativeLayout. Initial icon, dot image, title and selected state come from
 * styled attributes. Callers can later change them, dim the entry with setClickEnable, or toggle
 * the dot, which is hooked into or detached from ViewUtils as it shows or hides.
 */
package com.yy.yycampro.home.main.ui.startway

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.yy.yycampro.home.R
import unnamed.ViewUtils

class StartModeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val iconView: ImageView
    private val titleView: TextView
    private val dotView: ImageView
    /**
     * Only stored here, together with the alpha change in setClickEnable; this view does not check
     * it before handling clicks.
     */
    var canClick = true

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_start_mode, this, true)
        iconView = view.findViewById(R.id.iconView)
        titleView = view.findViewById(R.id.textSubTile)
        dotView = view.findViewById(R.id.red_tip)
        // The dot starts hidden whatever the layout says; only setDotVisible(true) shows it.
        dotView.visibility = GONE
        // Attributes are read by index: 0 selected state, 1 dot drawable, 2 icon, 3 title; a
        // missing resource yields -1 and keeps the layout's image.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.attrsGroupFive)
        try {
            val iconId = typeArray.getResourceId(2, -1)
            if (iconId != -1) {
                iconView.setImageResource(iconId)
            }
            val dotId = typeArray.getResourceId(1, -1)
            if (dotId != -1) {
                dotView.setImageResource(dotId)
            }
            titleView.text = typeArray.getString(3)
            this.setViewSelect(typeArray.getBoolean(0, false))
        } finally {
            // Recycled in finally so the typed array is returned even if applying an attribute
            // throws.
            typeArray.recycle()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaches the dot through ViewUtils even when it was never shown.
        ViewUtils.detachView(dotView)
    }

    fun setIcon(@DrawableRes resId: Int) {
        iconView.setImageResource(resId)
    }

    fun setDot(@DrawableRes resId: Int) {
        dotView.setImageResource(resId)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * Selection drives the icon's selected state and switches the title between two colour
     * resources.
     */
    fun setViewSelect(isSelect: Boolean) {
        iconView.isSelected = isSelect
        if (isSelect) {
            titleView.setTextColor(resources.getColor(R.color.color00c8f9))
        } else {
            titleView.setTextColor(resources.getColor(2131099738))
        }
    }

    fun setClickEnable(enable: Boolean) {
        alpha = if (enable) {
            1f
        } else {
            // Disabled entries stay visible at 40% opacity.
            0.4f
        }
        canClick = enable
    }

    fun setDotVisible(toVisible: Boolean) {
        dotView.run {
            if (toVisible) {
                visibility = VISIBLE
                // Showing registers the dot with ViewUtils' default highlight; hiding detaches it
                // again, matching onDetachedFromWindow.
                ViewUtils.setDefaultHighlight(this)
            } else {
                visibility = GONE
                ViewUtils.detachView(this)
            }
        }
    }
}
