/*
 * An image that turns round and round while something loads; startAnimation and stopAnimation
 * drive an endless rotation about its center.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView

/**
 * Spins this image view without end while loading; startAnimation keeps one looping animator, and
 * stopAnimation or detaching cancels it and resets the angle.
 */
class AudioLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatImageView(context, attrs) {

    private var animator: ObjectAnimator? = null

    fun setLoadingImage(@DrawableRes resId: Int) {
        setImageResource(resId)
    }

    fun startAnimation() {
        // A repeat call while spinning returns here, so a running animator is never replaced and
        // orphaned.
        if (animator?.isRunning == true) return
        animator = ObjectAnimator.ofFloat(this, ROTATION, 0f, 360f).apply {
            // One full turn per second at constant speed.
            duration = 1000L
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
        // Cancel leaves the view at the angle it reached, so it is set back upright.
        rotation = 0f
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }
}
