/*
 * The list under the PC Wi-Fi finder's touch mask.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class MaskRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs)
