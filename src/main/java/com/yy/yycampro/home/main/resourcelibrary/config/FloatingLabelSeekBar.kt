/*
 * Shows a SeekBar with a white text label above it that follows the thumb and prints the current
 * value in seconds with one decimal. getValue turns the integer progress into a float value using
 * the stored range and stepCount. setRange and setValue go the other way through ProgressMapper.
 * Every progress change, whether from the user or from code, runs the internal listener. That
 * listener moves and rewrites the label, then forwards the event to the single outside listener if
 * one is set. A range change keeps the shown value by reading it under the old range before
 * remapping it.
 */
package com.yy.yycampro.home.main.resourcelibrary.config

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.yy.yycampro.home.R

import tv.athena.klog.api.KLog

import unnamed.ProgressMapper

class FloatingLabelSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val label: TextView
    private val seekBar: SeekBar

    // 取值区间 [range[0], range[1]]，按 stepCount 档/单位划分
    private val range = floatArrayOf(0f, 10f)
    /**
     * Steps per unit of value: getValue adds 1/stepCount per progress step, so 10 gives 0.1 s per
     * step.
     */
    private var stepCount = 10
    private var seekBarChangeListener: SeekBar.OnSeekBarChangeListener? = null

    init {
        // 1. Initialize Label
        label = TextView(context).apply {
            id = generateViewId()
            setTextColor(Color.WHITE)
            textSize = 14f
        }

        // 2. Initialize SeekBar
        seekBar = SeekBar(context).apply {
            id = generateViewId()
            
            // Set custom drawables
            thumb = ContextCompat.getDrawable(context, R.drawable.custom_seek_thumb)
            progressDrawable = ContextCompat.getDrawable(context, R.drawable.custom_seek_track)
            
            // Adjust height to match the slim design if needed
            minHeight = (4 * resources.displayMetrics.density).toInt()
            maxHeight = (4 * resources.displayMetrics.density).toInt()
            
            // 以 max=100 作为初始值，setRange 时会重新映射到实际的 range/stepCount
            max = 100
            // With range 0..10 and stepCount 10, progress 50 reads as 50 × 0.1 + 0 = 5.0 in
            // getValue.
            progress = 50
        }

        addView(label)
        addView(seekBar)

        val labelParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topToTop = LayoutParams.PARENT_ID
            startToStart = LayoutParams.PARENT_ID
        }
        label.layoutParams = labelParams

        // The label sits at the top start and the seekbar spans the full width 4 dp below it, so
        // the label's x offset shares the seekbar's left edge.
        val seekBarParams = LayoutParams(LayoutParams.MATCH_CONSTRAINT, LayoutParams.WRAP_CONTENT).apply {
            topToBottom = label.id
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            topMargin = (4 * resources.displayMetrics.density).toInt()
        }
        seekBar.layoutParams = seekBarParams

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The label is updated before forwarding, so the outside listener always sees a label
            // that matches the new progress.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                updateLabelPosition()
                updateLabelText()
                seekBarChangeListener?.onProgressChanged(seekBar, progress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                seekBarChangeListener?.onStartTrackingTouch(seekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBarChangeListener?.onStopTrackingTouch(seekBar)
            }
        })
    }

    fun setRange(min: Float, max: Float) {
        // Equal bounds pass this check; getValue then always returns min.
        if (max < min) {
            KLog.w("FloatingLabelSeekBar", "setRange ignored: max($max) must be greater than min($min)")
            return
        }
        // 关键：先保存当前的"语义值"（比如5.0s），而不是 progress 整数。
        // 因为换了 range 后，同一个 progress 在新坐标系里对应的语义值会变，
        // 必须先按旧坐标拿到真实语义值，再映射到新坐标。
        val currentValue = getValue()

        range[0] = min
        range[1] = max
        // seekBar.max is set before progress, so the new progress is not clipped by the old max.
        seekBar.max = ProgressMapper.maxProgressFor(min, max, stepCount)

        // 把保存的语义值映射到新坐标系的 progress，这样标签永远显示"业务上正确"的值。
        val safeValue = currentValue.coerceIn(min, max)
        seekBar.progress = ProgressMapper.progressFor(seekBar.max, safeValue, min, stepCount, max)
        updateLabelText()
        updateLabelPosition()
    }

    fun getValue(): Float {
        val progress = seekBar.progress
        val min = range[0]
        val max = range[1]
        val maxProgress = seekBar.max
        // A zero or negative maxProgress, or an empty range, falls back to min.
        if (!(max <= min) && maxProgress > 0) {
            val step = progress.coerceIn(0, maxProgress)
            // 满格时直接取上限
            if (step == maxProgress) {
                return max
            }
            // Example: progress 37, min 0, stepCount 10 gives 3.7; the result is capped at max in
            // case the steps overshoot.
            return (step * (1f / stepCount) + min).coerceAtMost(max)
        }
        return min
    }

    fun getProgress(): Int = seekBar.progress

    fun setValue(value: Float) {
        // Unlike setRange, the value is passed to ProgressMapper without clamping to the range.
        seekBar.progress = ProgressMapper.progressFor(seekBar.max, value, range[0], stepCount, range[1])
        updateLabelText()
        updateLabelPosition()
    }

    fun setOnSeekBarChangeListener(listener: SeekBar.OnSeekBarChangeListener) {
        seekBarChangeListener = listener
    }

    private fun updateLabelText() {
        val value = getValue()
        label.text = String.format("%.1f s", value)
    }

    private fun updateLabelPosition() {
        // Width is zero before the first layout pass (or while the panel is hidden), so the position
        // is retried once the label has been laid out.
        if (label.width == 0) {
            label.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                    v.removeOnLayoutChangeListener(this)
                    updateLabelPosition()
                }
            })
            return
        }

        if (seekBar.max <= 0) {
            return
        }

        val thumbWidth = seekBar.thumb?.intrinsicWidth ?: 0
        val paddingStart = seekBar.paddingLeft
        val paddingEnd = seekBar.paddingRight
        
        // The track width is smaller than the seekbar width
        val trackWidth = seekBar.width - paddingStart - paddingEnd - thumbWidth
        
        if (trackWidth > 0) {
            val progressFraction = seekBar.progress.toFloat() / seekBar.max
            val thumbCenterX = paddingStart + thumbWidth / 2f + trackWidth * progressFraction
            
            // In RTL the thumb centre is mirrored across the seekbar width.
            val labelX = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                seekBar.width - thumbCenterX - label.width / 2f
            } else {
                thumbCenterX - label.width / 2f
            }
            
            // Ensure label stays within bounds
            label.x = labelX.coerceIn(0f, (seekBar.width - label.width).toFloat().coerceAtLeast(0f))
        }
    }
    
    companion object {
        const val DEFAULT_FLAG = 0
    }
}
