/*
 * Draws outlined text by keeping a second TextView whose paint uses stroke style, and painting it
 * onto the same canvas before this view's own text. Text, size, gravity, layout params, max width
 * and line spacing are copied to the inner view, and measure and layout are passed on with the
 * same arguments, so both views break and place text the same way. The inner view is not added to
 * a parent here, so it only changes through this forwarding. drawStroke and setStrokeColor
 * invalidate so the change shows at once.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.textpreview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import unnamed.DialogUtils

class StrokeStickerTextView : TextView {

    /** 用于绘制描边的 TextView */
    var strokeTextView: TextView?

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // The inner view gets the same attrs and style, so it starts with the same text attributes
        // as this view.
        strokeTextView = TextView(context, attrs, defStyle)
        configureStroke()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        strokeTextView = TextView(context, attrs)
        configureStroke()
    }

    constructor(context: Context) : super(context) {
        strokeTextView = TextView(context)
        configureStroke()
    }

    fun configureStroke() {
        // A 1dp stroke width, and STROKE style paints only the glyph outlines.
        strokeTextView?.paint?.strokeWidth = DialogUtils.dpIntToPx(1).toFloat()
        strokeTextView?.paint?.style = Paint.Style.STROKE
        // The outline is white until setStrokeColor changes it.
        strokeTextView?.setTextColor(Color.parseColor("#FFFFFF"))
        strokeTextView?.gravity = Gravity.CENTER
        this.gravity = Gravity.CENTER
    }

    /**
     * Changing this redraws the view at once; it starts false, so only plain text is drawn.
     */
    var drawStroke = false
        /** 是否绘制描边效果，如果为 true，绘制描边文字，否则绘制纯文字 */
        set(value) {
            field = value
            invalidate()
        }

    /** 设置描边效果的颜色 */
    fun setStrokeColor(color: Int) {
        strokeTextView?.setTextColor(color)
        invalidate()
    }

    override fun setTextSize(unit: Int, size: Float) {
        // The overrides use safe calls because the TextView superclass constructor can call them
        // before strokeTextView is assigned.
        super.setTextSize(unit, size)
        strokeTextView?.setTextSize(unit, size)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The inner view gets the same bounds as this view, so its outline lines up with the
        // filled text.
        strokeTextView?.layout(left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        strokeTextView?.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun draw(canvas: Canvas) {
        // The stroke is painted first and super.draw paints the fill on top, so the fill covers
        // the inner half of the outline.
        if (drawStroke) {
            // 绘制描边背景
            strokeTextView?.draw(canvas)
        }
        // 绘制原始文本
        super.draw(canvas)
    }

    override fun setGravity(gravity: Int) {
        super.setGravity(gravity)
        strokeTextView?.gravity = gravity
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        strokeTextView?.layoutParams = params
    }

    override fun setMaxWidth(maxPixels: Int) {
        super.setMaxWidth(maxPixels)
        strokeTextView?.maxWidth = maxPixels
    }

    override fun setLineSpacing(add: Float, mult: Float) {
        super.setLineSpacing(add, mult)
        strokeTextView?.setLineSpacing(add, mult)
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // Only the text is copied; the BufferType is not passed on.
        strokeTextView?.text = text
    }
}
