/*
 * Container view that inflates the preview guide layout and declares both sliding-guide overlays,
 * left and right, as lazy properties. Each overlay view is built only on its first access, not
 * when this container is created.
 */
package com.yy.yycampro.home.main.ui.guide

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.yy.yycampro.home.R
import unnamed.GuidePrefs

class GuidePreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private val prefs = GuidePrefs(context)

    init {
        LayoutInflater.from(context).inflate(R.layout.view_preview_guide, this, true)
        
    }

    private val guideClearAnimateFromL:GuideClearAnimateFromL by lazy{GuideClearAnimateFromL(context) }
    private val guideClearAnimateFromR:GuideClearAnimateFromR by lazy{GuideClearAnimateFromR(context) }
}
