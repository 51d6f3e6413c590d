/*
 * Works around Android issue 5497: in full-screen activities the window does not resize for the
 * soft keyboard, so web input fields end up behind it. On every layout pass the content child is
 * given the height that is visible above the keyboard.
 */
package com.yy.yycampro.baselib.framework.webview

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout
import unnamed.LayoutListener

class AndroidBug5497Workaround private constructor(activity: Activity) {

    private val childOfContent: View =
        activity.findViewById<FrameLayout>(android.R.id.content)!!.getChildAt(0)
    private var usableHeightPrevious = 0

    init {
        childOfContent.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(this, 0))
    }

    private fun possiblyResizeChildOfContent() {
        val rect = Rect()
        childOfContent.getWindowVisibleDisplayFrame(rect)
        val usableHeightNow = rect.bottom
        if (usableHeightNow != usableHeightPrevious) {
            childOfContent.layoutParams.height = usableHeightNow
            childOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    companion object {
        @JvmStatic
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }

        @JvmStatic
        fun handleGlobalLayout(workaround: AndroidBug5497Workaround) = workaround.possiblyResizeChildOfContent()
    }
}
