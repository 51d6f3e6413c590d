/*
 * Supplies a floating window's root view and receives its hide and position callbacks.
 */
package com.yy.yycampro.home.main.ui.debug

import android.view.View

/**
 * 悬浮窗内部根视图提供器。
 */
interface FloatingViewContentProvider {
    fun getContentView(): View
    fun onContentHidden()
    fun onPositionChanged(x: Int, y: Int)
}
