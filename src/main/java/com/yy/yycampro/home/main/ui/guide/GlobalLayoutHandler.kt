/*
 * Keeps the guide's mask container above its siblings after each layout pass, so views laid out
 * later never end up over the mask.
 */
package com.yy.yycampro.home.main.ui.guide

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

class GlobalLayoutHandler(private val mask: View) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val parent = mask.parent as? ViewGroup ?: return
        if (parent.indexOfChild(mask) != parent.childCount - 1) mask.bringToFront()
    }
}
