/*
 * Wraps an inflated seek bar and forwards each of its events to the optional listener. Every
 * progress change is logged, and a short vibration is given only when the user makes the change.
 * The listener can be set or replaced at any time after construction, because each callback reads
 * the field when it fires. While it is null, events are logged but otherwise dropped.
 */
package com.yy.yycampro.home.main.ui.displayset

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.yy.yycampro.R
import tv.athena.klog.api.KLog

class DisplaySetSliderView @JvmOverloads constructor(
    context: Context,
    val attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs, 0) {

    var listener: SeekBar.OnSeekBarChangeListener? = null
    private val seekBar: AppCompatSeekBar?
    val progressBar: AppCompatSeekBar? get() = seekBar
    private val vibrator: Vibrator? = ContextCompat.getSystemService(context, Vibrator::class.java)

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.widget_display_set_slider, this, true)
        seekBar = findViewById(R.id.seekbar)
        seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                KLog.i(
                    "ScreenSetSliderView",
                    "onProgressChanged: $progress， fromUser=$fromUser",
                )
                listener?.onProgressChanged(bar, progress, fromUser)
                // Progress set from code reports fromUser as false, so it never triggers a
                // vibration.
                if (fromUser) {
                    // 用户拖动时轻微震动
                    vibrator?.vibrate(VibrationEffect.createOneShot(5, 255))
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
                listener?.onStartTrackingTouch(bar)
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
                listener?.onStopTrackingTouch(bar)
            }

        })
    }

    class EmptyHolder
}
