/*
 * Builds a slider row from an inflated layout: an optional left container with a title and a value
 * text, a seek bar, and an optional right container with a clickable icon. XML attributes set the
 * starting visibility of the two side containers, and callers then fill in labels, icon and
 * progress through the public setters. Every seek bar event is logged and forwarded to the single
 * listener given to setupSlider, and progress changes made by the user also trigger a short
 * vibration. The inflate block must stay above the view lookups, because Kotlin runs initializers
 * in declaration order.
 */
package com.yy.yycampro.home.main.ui.view

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.yy.yycampro.home.R
import tv.athena.klog.api.KLog

/**
 * DESC : 专业相机
 */
class CameraProSliderSetView @JvmOverloads constructor(
    context: Context, val attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0) {

    companion object {
        /**
         * Used as the fallback for both visibility attributes, where 0 maps to VISIBLE, so an
         * unset attribute shows the container.
         */
        const val DEFAULT_PROGRESS = 0
    }

    /**
     * Null when the system offers no vibrator service; every use goes through a safe call, so
     * haptics are simply skipped.
     */
    private val vibrator: Vibrator? = ContextCompat.getSystemService(context, Vibrator::class.java)

    /**
     * Only one external listener is kept; setupSlider replaces it, and all three seek bar
     * callbacks are forwarded to it.
     */
    private var progressListener: OnSeekBarChangeListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_camera_pro_set_slider,
            this,
            true)
    }

    /**
     * Null if the inflated layout lacks this id; all members use safe calls, so a missing view
     * silently disables its feature.
     */
    private val leftContainer: RelativeLayout? = findViewById(R.id.left_view_container)

    val rightContainer: RelativeLayout? = findViewById(R.id.right_view_container)

    private val seekBar: AppCompatSeekBar? = findViewById(R.id.slider_bar_main_view)

    /**
     * Setting an empty click listener makes the left container clickable, so taps on it are
     * consumed there instead of being passed to the parent.
     */
    init {
        //用于监听点击事件
        leftContainer?.setOnClickListener {}

        attrs?.let {
            val typedAttrs = context.obtainStyledAttributes(it, R.styleable.attrsGroupFour)
            try {
                // Values 0, 1 and 2 map to VISIBLE, INVISIBLE and GONE; any other value leaves the
                // visibility from the layout untouched.
                when (typedAttrs.getInt(R.styleable.attrsGroupFour_leftVisibility, DEFAULT_PROGRESS)) {
                    0 -> {
                        leftContainer?.visibility = View.VISIBLE
                    }
                    1 -> {
                        leftContainer?.visibility = View.INVISIBLE
                    }
                    2 -> {
                        leftContainer?.visibility = View.GONE
                    }
                }
                when (typedAttrs.getInt(R.styleable.attrsGroupFour_rightVisibility, DEFAULT_PROGRESS)) {
                    0 -> {
                        rightContainer?.visibility = View.VISIBLE
                    }
                    1 -> {
                        rightContainer?.visibility = View.INVISIBLE
                    }
                    2 -> {
                        rightContainer?.visibility = View.GONE
                    }
                }
            } finally {
                // Recycled in finally, so the TypedArray is released even if reading an attribute
                // throws.
                typedAttrs.recycle()
            }
        }

        seekBar?.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                KLog.i("CameraProSliderSetView",
                    "onProgressChanged: ${progress}， fromUser=${fromUser}")
                progressListener?.let {
                    it.onProgressChanged(seekBar, progress, fromUser)
                }
                // Only user drags vibrate: a 5 ms pulse at amplitude 255. Calls to setProgress and
                // setupSlider stay silent.
                if (fromUser) {
                    vibrator?.vibrate(VibrationEffect.createOneShot(5, 255))
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                progressListener?.let {
                    it.onStartTrackingTouch(seekBar)
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                progressListener?.let {
                    it.onStopTrackingTouch(seekBar)
                }
            }
        })
    }

    /**
     * A null label or value clears that text; both views are looked up inside the left container
     * on every call.
     */
    fun setLeftLabels(label: String?, value: String?) {
        val container = leftContainer
        val labelView = container?.findViewById<TextView>(R.id.slider_title_view)
        labelView?.text = label
        val valueView = container?.findViewById<TextView>(R.id.slider_value_view)
        valueView?.text = value
    }

    fun setupSlider(min: Int,
        max: Int,
        defaultProgress: Int,
        progressListener: OnSeekBarChangeListener?) {
        // The listener is stored before progress is assigned. If defaultProgress differs from the
        // current value, the forwarded onProgressChanged already reaches this listener, with
        // fromUser false and no vibration.
        this.progressListener = progressListener
        seekBar?.let {
            it.min = min
            it.max = max
            it.min = min
            it.progress = defaultProgress
        }
    }

    /**
     * Each call replaces the container's click listener. The caller's listener receives the
     * container, not the icon view, and a null listener leaves the container clickable but inert.
     */
    fun setRightIcon(resId: Int, listener: View.OnClickListener?) {
        val container = rightContainer
        val iconView = container?.findViewById<ImageView>(R.id.flash_view)
        iconView?.setImageResource(resId)
        container?.setOnClickListener {
            listener?.onClick(container)
        }
    }

    fun setLeftContainerVisibility(visibility: Int) {
        leftContainer?.visibility = visibility
    }

    /**
     * Goes through the same change callback, so the listener from setupSlider is notified with
     * fromUser false.
     */
    fun setProgress(progress: Int) {
        seekBar?.progress = progress
    }

    fun setRightContainerVisibility(visibility: Int) {
        rightContainer?.visibility = visibility
    }

}
