/*
 * Renders a fixed text label into a bitmap without attaching it to any window. It builds a styled
 * TextView in code, measures it with no size limit, lays it out at the measured size, and draws it
 * onto a canvas backed by a new ARGB_8888 bitmap. Padding, stroke and corner radius are given in
 * dp and converted through dpToPx, so the pixel size of the output depends on screen density.
 * Measure, layout and draw must run in that order, because a view that was never laid out has zero
 * bounds when drawn.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import tv.athena.klog.api.KLog

/**
 * 将代码创建的文本 View 渲染成一个 Bitmap
 */
object TextBitmapRenderer {
    /**
     * 使用代码创建一个 TextView 并将其渲染成 Bitmap
     *
     * @param context 上下文
     * @return 代表一个文本 View 的 Bitmap
     */
    fun renderTextBitmap(context: Context): Bitmap {
        val DEFAULT_BACKGROUND_COLOR = "#AA000000" // 半透明黑色背景
        // Color.parseColor reads this eight-digit form as alpha followed by red, green and blue,
        // so the first pair sets the transparency.
        val backgroundColor = Color.parseColor(DEFAULT_BACKGROUND_COLOR)

        val textView = TextView(context).apply {
            // --- 1. 设置文本内容和样式 ---
            text = "Hello !!"
            val textSizeSp = 28f
            setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp)
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            typeface = Typeface.DEFAULT_BOLD

            // --- 2. 设置内边距 ---
            val paddingHorizontalDp = 20
            val paddingHorizontalPx = dpToPx(paddingHorizontalDp, context)
            // Vertical padding is half the horizontal padding, using integer division: 20 dp at
            // density 3 gives 60 px horizontally and 30 px vertically.
            val paddingVerticalPx = paddingHorizontalPx / 2
            setPadding(
                paddingHorizontalPx, paddingVerticalPx,
                paddingHorizontalPx, paddingVerticalPx
            )

            // --- 3. 设置背景 (可选，但通常需要) ---
            val background = GradientDrawable().apply {
                setColor(backgroundColor)
                val strokeWidthDp = 3
                val strokeColor = Color.WHITE
                // The stroke width is converted from dp as well, so a 3 dp border is 9 px at
                // density 3.
                setStroke(dpToPx(strokeWidthDp, context), strokeColor)
                val cornerRadiusDp = 12
                cornerRadius = dpToPx(cornerRadiusDp, context).toFloat() // 圆角半径 (像素)
            }
            setBackground(background)
        }

        // --- 4. 测量 TextView 的大小 ---
        // 使用 UNSPECIFIED 让 View 测量自己的尺寸
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        val width = textView.measuredWidth
        val height = textView.measuredHeight

        // 进行一些检查，防止创建无效大小的 Bitmap
        val finalWidth = if (width <= 0) 200 else width
        // These fallback sizes are raw pixels, not dp, and they apply only when the measurement is
        // zero or negative.
        val finalHeight = if (height <= 0) 80 else height // 设置一个默认大小

        // --- 5. 布局 TextView (分配它自己的空间) ---
        // 这一步是必须的，告诉 View 它的最终尺寸
        textView.layout(0, 0, finalWidth, finalHeight)

        // --- 6. 创建 Bitmap 和 Canvas ---
        // 使用 ARGB_8888 格式，它支持透明度 (对于背景透明很重要)
        val bitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_8888)

        // --- 7. 将 TextView 绘制到 Canvas 上 ---
        val canvas = Canvas(bitmap)
        textView.draw(canvas) // 核心步骤：将 View 的内容绘制到 Canvas

        KLog.i("BitmapFactory", "Bitmap created from TextView: ${finalWidth}x$finalHeight, text='${textView.text}'")

        // The caller owns the returned bitmap; the TextView is not kept after drawing.
        return bitmap
    }

    /**
     * dp 转 px 的辅助函数
     */
    fun dpToPx(dp: Int, context: Context): Int {
        // applyDimension multiplies dp by the display density and toInt truncates the result, so 3
        // dp at density 2.625 gives 7.875 and becomes 7 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            context.resources.displayMetrics
        ).toInt()
    }

}
