/*
 * The text preview of the text editor; it is measured, laid out and drawn into a bitmap that
 * becomes the text widget. The editor's colour presets set a vertical text gradient and an
 * optional gradient stroke: the stroke is drawn first with outlinePaint, the text on top of it.
 * Colours set before the view has a height are kept and turned into gradients once it has one.
 */
package com.yy.yycampro.home.main.resourcelibrary.text

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GradientShadowTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    /** Paints the stroke layer under the text. */
    val outlinePaint: Paint? = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    var textGradientStart = 0
    var textGradientEnd = 0
    var textShader: Shader? = null

    var strokeGradientStart = 0
    var strokeGradientEnd = 0
    var strokeWidth = 0f
    var strokeShader: Shader? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (h <= 0 || oldh > 0) return
        // Gradients whose colours were stored before the first layout are built now, top to bottom.
        if (textShader == null && textGradientStart != textGradientEnd) {
            textShader = LinearGradient(0f, 0f, 0f, h.toFloat(), textGradientStart, textGradientEnd, Shader.TileMode.CLAMP)
            paint.shader = textShader
        }
        if (strokeShader == null && strokeWidth > 0f && strokeGradientStart != strokeGradientEnd) {
            strokeShader = LinearGradient(0f, 0f, 0f, h.toFloat(), strokeGradientStart, strokeGradientEnd, Shader.TileMode.CLAMP)
        }
    }

    override fun onDraw(canvas: Canvas) {
        val stroke = outlinePaint
        val textLayout = layout
        if (stroke != null && strokeWidth > 0f && strokeShader != null && textLayout != null) {
            stroke.shader = strokeShader
            stroke.strokeWidth = strokeWidth
            stroke.textSize = textSize
            stroke.typeface = typeface
            val content = text
            for (line in 0 until textLayout.lineCount) {
                canvas.drawText(
                    content, textLayout.getLineStart(line), textLayout.getLineEnd(line),
                    compoundPaddingLeft + textLayout.getLineLeft(line),
                    (extendedPaddingTop + textLayout.getLineBaseline(line)).toFloat(),
                    stroke,
                )
            }
        }
        super.onDraw(canvas)
    }
}
