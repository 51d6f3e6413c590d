/*
 * The touch area's layer that the home screen's touch events pass through; a plain frame.
 */
package com.yy.yycampro.home.main.ui.touch

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class TouchEventDispatchLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
