/*
 * The text preview of the text editor; it is measured, laid out and drawn into a bitmap that
 * becomes the text widget.
 */
package com.yy.yycampro.home.main.resourcelibrary.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GradientShadowTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs)
