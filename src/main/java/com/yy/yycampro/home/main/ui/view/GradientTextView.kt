/*
 * A text view whose glyphs are filled with a left-to-right gradient from startColor to endColor;
 * both default to the text color until set.
 */
package com.yy.yycampro.home.main.ui.view

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    var startColor: Int = currentTextColor
        set(value) {
            field = value
            updateShader()
        }
    var endColor: Int = currentTextColor
        set(value) {
            field = value
            updateShader()
        }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShader()
    }

    private fun updateShader() {
        if (width <= 0) return
        paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f, startColor, endColor, Shader.TileMode.CLAMP)
        invalidate()
    }
}
