/*
 * The scroll view under the RTMP live panels' touch mask.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class MaskNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : NestedScrollView(context, attrs)
