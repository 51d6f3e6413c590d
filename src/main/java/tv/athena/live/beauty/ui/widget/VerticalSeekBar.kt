/*
 * A SeekBar drawn and touched vertically, with progress rising from bottom to top. It is measured
 * and sized as the transposed horizontal SeekBar, and onDraw rotates the canvas so the base class
 * draws sideways. It then paints the track in two rounded pieces, leaving a gap around the thumb.
 * Touches map the vertical position straight to progress, and visibility changes are passed to a
 * settable callback.
 */
package tv.athena.live.beauty.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import kotlin.jvm.JvmOverloads
import unnamed.BeautyLog
import unnamed.DimensionUtils

/**
 * @Desc:  垂直方向的SeekBar
 */
class VerticalSeekBar @JvmOverloads constructor(
  context: Context?, attrs: AttributeSet? = null,
  defStyle: Int = 0
) : SeekBar(context, attrs, defStyle) {

  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  var strokeWidth = DimensionUtils.dpToPx( 2f).toFloat()
  /**
   * Thumb length and margin set the size of the blank gap left around the thumb in onDraw.
   */
  private val thumbLength = DimensionUtils.dpToPx( 26f)
  private val thumbMargin = DimensionUtils.dpToPx( 2f)
  private var progressColor: Int = Color.parseColor("#FFE600")
  private var visibleChangeListener: ((Boolean) -> Unit) = {}

  fun getVisibleChange(): ((Boolean) -> Unit) {
    return visibleChangeListener
  }

  fun setVisibleChange(f: ((Boolean) -> Unit)) {
    this.visibleChangeListener = f
  }

  fun setProgressColor(progressColor: Int) {
    this.progressColor = progressColor
    this.invalidate()
  }

  // 测量时宽高互换
  @Synchronized
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Measuring with swapped specs and then swapping the result back lays the bar out as a
    // horizontal SeekBar of the transposed size.
    super.onMeasure(heightMeasureSpec, widthMeasureSpec)
    setMeasuredDimension(measuredHeight, measuredWidth)

  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {  //坑： onSizeChangedd height 和  width传反了
    // The swap keeps the base class working in the horizontal frame that onMeasure set up.
    super.onSizeChanged(h, w, oldh, oldw)
  }

  override fun onDraw(c: Canvas) {
    // Together with the translate, this maps drawing x=0 to the bottom edge and x=height to the
    // top; drawing y becomes view x.
    c.rotate(-90f)
    c.translate(-height.toFloat(), 0f)
    super.onDraw(c)
    paint.style = Paint.Style.FILL
    paint.strokeWidth = strokeWidth
    paint.color = progressColor
    // Half the padded cross width, by integer division, is the centre line of the track.
    val width = (width - paddingStart - paddingEnd) / 2
    val height = height - paddingBottom - paddingTop
    val progressRate = (progress - min).toFloat() / (max - min)
    //帮助 thumb变化  从而实现不滑动到边界
    val thumOffset = (progressRate - ((max - min) / 2f) / max) * thumbLength
    BeautyLog.logInfo("VerticalSeekBar"," progress:${progress},progressRate:$progressRate,thumbOffset:$thumOffset")
    val whiteRectEnd = height * progressRate + thumbLength / 2 + thumbMargin - thumOffset
    // This segment is drawn only while it ends inside the track length.
    if (whiteRectEnd < height) {
      val rectF = RectF(
        (this.height - this.paddingBottom).toFloat(),
        width.toFloat() - strokeWidth / 2, whiteRectEnd, width + strokeWidth / 2
      )
      c.drawRoundRect(rectF, strokeWidth, strokeWidth, paint)
    }

    //     进度条的
    val redRectEnd = height * progressRate - thumbLength / 2 - thumbMargin - thumOffset
    // This segment is drawn only when its end lies above drawing x=0.
    if (redRectEnd > 0) {
      val redRect = RectF(
        redRectEnd, width - strokeWidth / 2, paddingTop.toFloat(), width + strokeWidth / 2
      )
      c.drawRoundRect(redRect, strokeWidth, strokeWidth, paint)
    }

  }


  override fun onVisibilityChanged(changedView: View, visibility: Int) {
    super.onVisibilityChanged(changedView, visibility)
    // This also fires when an ancestor's visibility changes.
    visibleChangeListener.invoke(visibility == View.VISIBLE)
  }

  @Synchronized
  override fun setProgress(progress: Int) {
    super.setProgress(progress)
    // Swapped sizes let SeekBar recompute the thumb and track for the new progress in the rotated
    // frame.
    super.onSizeChanged(height, width, 0, 0)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (!isEnabled) {
      return false
    }
    val action = event.action
    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
      || action == MotionEvent.ACTION_MOVE
    ) {
      // The top maps to max and the bottom to 0: with max 100, height 400 and y 100, progress is
      // 75.
      progress = max - ((max * event.y / height).toInt())
      super.onSizeChanged(height, width, 0, 0)
    }
    return true
  }
}
