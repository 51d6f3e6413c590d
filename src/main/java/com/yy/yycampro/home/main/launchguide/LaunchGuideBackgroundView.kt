/*
 * Dims the whole view with a translucent black overlay and cuts rounded transparent holes over the
 * bounds of up to three target views. Each hole gets a white outline, a dashed leader line ending
 * in a dot, and a title and subtitle block beside the dot. Callers pass the target bounds through
 * setTopRect, setRightRect and setBottomRect, and choose which holes appear with setShowGuideStep;
 * each setter schedules a redraw. onDraw draws a guide only when its flag is on and its rect has
 * been set. The path and the two text paints are shared and changed by every guide method, so each
 * method resets what it needs before drawing.
 */
package com.yy.yycampro.home.main.launchguide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.yy.yycampro.R
import tv.athena.klog.api.KLog
import unnamed.dpToPx
import unnamed.dpToPxInt
import unnamed.getViewRect

/**
 * The superclass always receives 0 as its default style attribute; the defStyleAttr argument is
 * accepted but not passed on.
 */
class LaunchGuideBackgroundView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : View(context, attrs, 0) {

    /**
     * All three flags start false, so until setShowGuideStep is called only the dim overlay is
     * drawn.
     */
    private var showTopGuide: Boolean = false
    private var showRightGuide: Boolean = false
    private var showBottomGuide: Boolean = false

    // 高亮区域
    private var topRect: RectF? = null
    /**
     * These stay null until the matching setter is called, and onDraw skips any guide whose rect
     * is still null.
     */
    private var rightRect: RectF? = null
    private var bottomRect: RectF? = null

    init {
        // A software layer gives the view its own bitmap, so the CLEAR paint erases the overlay to
        // transparency rather than blending with what lies beneath the view.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    // 高亮区域的边框颜色
    private val highlightStrokeColor =
        context.getColor(R.color.color_ff_ffffff)

    // 高亮区域的文字颜色
    private val highlightTextColor =
        context.getColor(R.color.color_ff_ffffff)

    // 提示文字
    private val tipTextColor =
        context.getColor(R.color.color_ff_e5e5e5)
    private val topTitle = context.getString(R.string.living_check_guide_top_title)
    private val topSubtitle = context.getString(R.string.living_check_guide_top_subtitle)
    private val rightTitle = context.getString(R.string.living_check_guide_right_title)
    private val rightSubtitle = context.getString(R.string.living_check_guide_right_subtitle)
    private val bottomTitle = context.getString(R.string.living_check_guide_bottom_title)
    private val bottomSubtitle = context.getString(R.string.living_check_guide_bottom_subtitle)

    /**
     * The CLEAR mode sets every pixel the shape covers to fully transparent, and this is what
     * makes the highlight holes.
     */
    private val clearPaint = Paint().apply {
        isAntiAlias = true
        xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        style = Paint.Style.FILL
    }

    private val strokePaint = Paint().apply {
        isAntiAlias = true
        color = highlightStrokeColor
        style = Paint.Style.STROKE
        // The outline width is rounded to whole pixels, while dashPaint uses the unrounded 2dp
        // value.
        strokeWidth = 2.dpToPxInt().toFloat()
    }

    private val titlePaint = TextPaint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        textSize = 14.dpToPx()
        color = highlightTextColor
        // This sets weight 600 with no italic; this Typeface.create overload exists only from API
        // 28.
        typeface = Typeface.create(typeface, 600, false)
    }

    private val subtitlePaint = TextPaint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        textSize = 12.dpToPx()
        color = tipTextColor
        typeface = Typeface.create(typeface, 500, false)
    }

    private val dashPaint = Paint().apply {
        isAntiAlias = true
        color = highlightStrokeColor
        style = Paint.Style.STROKE
        strokeWidth = 2.dpToPx()
        // Dashes are 4dp long with 3dp gaps, starting at phase 0.
        pathEffect =
            DashPathEffect(floatArrayOf(4.dpToPx(), 3.dpToPx()), 0f)
    }

    private val circlePaint = Paint().apply {
        isAntiAlias = true
        color = highlightStrokeColor
        style = Paint.Style.FILL
    }
    /**
     * One path serves all three guides, so each guide resets it before building its leader line.
     */
    private val path = Path()

    class Placeholder {}

    /**
     * 设置第一步还是第二步
     */
    fun setShowGuideStep(isFirst: Boolean) {
        // The first step shows the right and bottom guides together, and the second step shows
        // only the top guide.
        if (isFirst) {
            showTopGuide = false
            showRightGuide = true
            showBottomGuide = true
        } else {
            showTopGuide = true
            showRightGuide = false
            showBottomGuide = false
        }
        // postInvalidate queues the redraw and may be called from any thread.
        postInvalidate()
    }

    fun setTopRect(view: View) {
        // The hole follows this stored rect, so call the setter again after the target view moves
        // or resizes.
        topRect = view.getViewRect()
        postInvalidate()
        KLog.i("LaunchGuideBackgroundView", "setTopRect: topRect=${topRect}")
    }

    fun setRightRect(view: View) {
        rightRect = view.getViewRect()
        postInvalidate()
        KLog.i("LaunchGuideBackgroundView", "setRightRect: rightRect=${rightRect}")
    }

    fun setBottomRect(view: View) {
        bottomRect = view.getViewRect()
        postInvalidate()
        KLog.i("LaunchGuideBackgroundView", "setBottomRect: bottomRect=${bottomRect}")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        KLog.i(
            "LaunchGuideBackgroundView",
            "onDraw: showTopGuide=$showTopGuide, showRightGuide=$showRightGuide, showBottomGuide=$showBottomGuide"
        )

        // 0x99 alpha is about 60% opaque black. The overlay must be drawn first so that the CLEAR
        // shapes that follow cut through it.
        canvas.drawColor(Color.parseColor("#99000000"))

        if (topRect != null && showTopGuide) {
            drawTopGuide(canvas)
        }
        if (rightRect != null && showRightGuide) {
            drawRightGuide(canvas)
        }
        if (bottomRect != null && showBottomGuide) {
            drawBottomGuide(canvas)
        }
    }

    private fun drawTopGuide(canvas: Canvas) {
        KLog.i("LaunchGuideBackgroundView", "drawTopGuide: ")
        // The corner radius is half the width, so a square target gets a circular hole.
        topRect?.let { topRect ->
            // 1. 绘制挖洞
            canvas.drawRoundRect(
                topRect, topRect.width() / 2f, topRect.width() / 2f, clearPaint
            )
            // The outline is drawn after the clear so it stays visible. Half of its stroke width
            // falls inside the hole.
            canvas.drawRoundRect(
                topRect, topRect.width() / 2f, topRect.width() / 2f, strokePaint
            )

            // 2. 绘制虚线
            path.reset()
            // The leader line runs 40dp straight down from the hole's bottom edge at left+44dp.
            // The dot is centred 32dp down with an 8dp radius, so it spans 24dp to 40dp and its
            // bottom meets the end of the line.
            path.moveTo(topRect.left + 44.dpToPx(), topRect.bottom)
            path.lineTo(topRect.left + 44.dpToPx(), topRect.bottom + 40.dpToPx())
            canvas.drawPath(path, dashPaint)

            // 3. 绘制圆点
            canvas.drawCircle(
                topRect.left + 44.dpToPx(),
                topRect.bottom + 32.dpToPx(),
                8.dpToPx(),
                circlePaint
            )

            // 4. 绘制文本
            titlePaint.textAlign = Paint.Align.LEFT
            // The alignment is set again here because the right guide leaves both shared paints
            // set to RIGHT.
            subtitlePaint.textAlign = Paint.Align.LEFT
            // 4.1 标题
            val titleStaticLayout = StaticLayout.Builder
                .obtain(topTitle, 0, topTitle.length, titlePaint, 160.dpToPxInt())
                .setLineSpacing(0f, 1f)
                .setIncludePad(false)
                .build()
            // The translate is undone through restoreToCount in a finally block, so a failed draw
            // cannot leave the canvas offset for later drawing.
            val titleSave = canvas.save()
            try {
                // The title starts 12dp right of the dot centre, which is 4dp past the dot's edge
                // (44+8=52). Its top sits 9dp above the dot centre (23dp against 32dp).
                canvas.translate(topRect.left + 56.dpToPx(), topRect.bottom + 23.dpToPx())
                titleStaticLayout.draw(canvas)
            } finally {
                canvas.restoreToCount(titleSave)
            }
            // 4.2 副标题
            val subtitleStaticLayout = StaticLayout.Builder
                .obtain(topSubtitle, 0, topSubtitle.length, subtitlePaint, 144.dpToPxInt())
                .setLineSpacing(0f, 1f)
                .setIncludePad(false)
                .build()
            val subtitleSave = canvas.save()
            try {
                // The subtitle starts 4dp below the title's bottom (27dp−23dp), so a title that
                // wraps pushes it down.
                canvas.translate(
                    topRect.left + 56.dpToPx(),
                    topRect.bottom + 27.dpToPx() + titleStaticLayout.height
                )
                subtitleStaticLayout.draw(canvas)
            } finally {
                canvas.restoreToCount(subtitleSave)
            }
        }
    }

    private fun drawRightGuide(canvas: Canvas) {
        KLog.i("LaunchGuideBackgroundView", "drawRightGuide: ")
        rightRect?.let { rightRect ->
            canvas.drawRoundRect(
                rightRect, rightRect.width() / 2f, rightRect.width() / 2f, clearPaint
            )
            canvas.drawRoundRect(
                rightRect, rightRect.width() / 2f, rightRect.width() / 2f, strokePaint
            )

            // 2. 绘制虚线
            path.reset()
            // The leader line runs 34dp to the left of the hole at top+59dp, and the dot is
            // centred 33dp out on the same line.
            path.moveTo(rightRect.left, rightRect.top + 59.dpToPx())
            path.lineTo(rightRect.left - 34.dpToPx(), rightRect.top + 59.dpToPx())
            canvas.drawPath(path, dashPaint)

            // 3. 绘制圆点
            canvas.drawCircle(
                rightRect.left - 33.dpToPx(),
                rightRect.top + 59.dpToPx(),
                8.dpToPx(),
                circlePaint
            )

            // 4. 绘制文本
            titlePaint.textAlign = Paint.Align.RIGHT
            // With RIGHT alignment on the paint, each line ends at the layout origin, so the
            // translated x works as the text's right edge. That edge is at left−46dp, 5dp beyond
            // the dot's outer edge at left−41dp.
            subtitlePaint.textAlign = Paint.Align.RIGHT
            // 4.1 标题
            val titleStaticLayout = StaticLayout.Builder
                .obtain(rightTitle, 0, rightTitle.length, titlePaint, 208.dpToPxInt())
                .setLineSpacing(0f, 1f)
                .setIncludePad(false)
                .build()
            val titleSave = canvas.save()
            try {
                // The title top sits 8dp above the dot centre (51dp against 59dp).
                canvas.translate(rightRect.left - 46.dpToPx(), rightRect.top + 51.dpToPx())
                titleStaticLayout.draw(canvas)
            } finally {
                canvas.restoreToCount(titleSave)
            }
            // 4.2 副标题
            val subtitleStaticLayout = StaticLayout.Builder
                .obtain(rightSubtitle, 0, rightSubtitle.length, subtitlePaint, 190.dpToPxInt())
                .setLineSpacing(0f, 1f)
                .setIncludePad(false)
                .build()
            val subtitleSave = canvas.save()
            try {
                // As in the top guide, the subtitle follows 4dp below the title.
                canvas.translate(
                    rightRect.left - 46.dpToPx(),
                    rightRect.top + 55.dpToPx() + titleStaticLayout.height
                )
                subtitleStaticLayout.draw(canvas)
            } finally {
                canvas.restoreToCount(subtitleSave)
            }
        }
    }

    private fun drawBottomGuide(canvas: Canvas) {
        KLog.i("LaunchGuideBackgroundView", "drawBottomGuide: ")
        // Both layouts are built before anything is drawn, because the text block sits above the
        // hole and its measured height sets the length of the leader line.
        bottomRect?.let { bottomRect ->
            // 4. 绘制文本
            titlePaint.textAlign = Paint.Align.LEFT
            subtitlePaint.textAlign = Paint.Align.LEFT
            // 4.1 标题
            val titleStaticLayout = StaticLayout.Builder
                .obtain(bottomTitle, 0, bottomTitle.length, titlePaint, 160.dpToPxInt())
                .setLineSpacing(0f, 1f)
                .setIncludePad(false)
                .build()
            // 4.2 副标题
            val subtitleStaticLayout = StaticLayout.Builder
                .obtain(bottomSubtitle, 0, bottomSubtitle.length, subtitlePaint, 168.dpToPxInt())
                .setLineSpacing(0f, 1f)
                .setIncludePad(false)
                .build()
            // For example, at density 3 with a 20px title and a 34px subtitle, this is 20+34+138 =
            // 192px. The line then rises 192px from the hole's top edge, and the text block ends
            // 42dp above the hole.
            val titleHeight = titleStaticLayout.height + subtitleStaticLayout.height + 46.dpToPx()
            // 1. 绘制挖洞
            canvas.drawRoundRect(
                bottomRect,
                bottomRect.width() / 2f,
                bottomRect.width() / 2f,
                clearPaint
            )
            canvas.drawRoundRect(
                bottomRect,
                bottomRect.width() / 2f,
                bottomRect.width() / 2f,
                strokePaint
            )

            // 2. 绘制虚线
            path.reset()
            // The vertical leader line at left+40dp runs up to where the title starts.
            path.moveTo(bottomRect.left + 40.dpToPx(), bottomRect.top)
            path.lineTo(
                bottomRect.left + 40.dpToPx(),
                bottomRect.top - titleHeight
            )
            canvas.drawPath(path, dashPaint)

            // 3. 绘制圆点
            canvas.drawCircle(
                bottomRect.left + 40.dpToPx(),
                bottomRect.top - titleHeight + 8.dpToPx(),
                8.dpToPx(),
                circlePaint
            )

            val titleSave = canvas.save()
            try {
                // The title starts at left+52dp, which is 4dp past the dot's right edge (40+8=48).
                canvas.translate(
                    bottomRect.left + 52.dpToPx(),
                    bottomRect.top - titleHeight
                )
                titleStaticLayout.draw(canvas)
            } finally {
                canvas.restoreToCount(titleSave)
            }

            val subtitleSave = canvas.save()
            try {
                // The subtitle begins 4dp below the title. Its bottom therefore lands at
                // top−titleHeight+4dp+title+subtitle, which is top−42dp.
                canvas.translate(
                    bottomRect.left + 52.dpToPx(),
                    bottomRect.top - titleHeight + 4.dpToPx() + titleStaticLayout.height
                )
                subtitleStaticLayout.draw(canvas)
            } finally {
                canvas.restoreToCount(subtitleSave)
            }
        }
    }
}
