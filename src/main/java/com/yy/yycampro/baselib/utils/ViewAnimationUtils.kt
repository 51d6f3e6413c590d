/*
 * Runs per-view animations (breathing, glow, glow-breath, shake, rotation, slide-down) and records
 * each running one in a map keyed by view. Each start function first cancels and unregisters any
 * earlier animation of its kind for that view, then registers the new animator before starting it.
 * End and cancel listeners drop an entry only while it still points at their own animator, so a
 * restart never loses the newer entry. The glow effects are Drawables added to a host ViewGroup's
 * overlay; they recompute their bounds from the target's position in host coordinates on each
 * update and draw. Functions that need a measured size repost themselves with View.post until the
 * view has one.
 */
package com.yy.yycampro.baselib.utils

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import java.util.WeakHashMap

object ViewAnimationUtils {

    /**
     * Each map holds at most one animation of its kind per view. The start functions replace
     * entries and the listeners or stop functions remove them.
     */
    private val glowAnimations = WeakHashMap<View, GlowAnimation>()
    private val glowBreathAnimations = WeakHashMap<View, GlowBreathAnimation>()
    private val breathingAnimations = WeakHashMap<View, BreathingAnimation>()
    private val shakeAnimations = WeakHashMap<View, ShakeAnimation>()
    /**
     * This map is internal rather than private so a listener outside this object can clear its
     * entries. startBreathingAnimation cancels any entry here before it takes over the view's
     * alpha.
     */
    internal val fadeAnimators = WeakHashMap<View, ValueAnimator>()
    private val slideDownAnimators = WeakHashMap<View, ValueAnimator>()

    private class BreathingAnimation(
        val animator: ValueAnimator
    )

    private class GlowAnimation(
        val hostView: ViewGroup,
        val glowDrawable: GlowDrawable,
        val animator: ValueAnimator
    )

    /**
     * The original alpha and scale are stored so stopGlowBreathAnimation can put the view back as
     * it was before the breath began.
     */
    private class GlowBreathAnimation(
        val hostView: ViewGroup,
        val glowBreathDrawable: GlowBreathDrawable,
        val animator: ValueAnimator,
        val originalAlpha: Float,
        val originalScale: Float
    )

    /**
     * Draws a filled circle centred on targetView in hostView's coordinates. Its radius is half
     * the target's smaller side times scale, so a 100x60 target at scale 1.2 gives 30 * 1.2 = 36.
     */
    private class GlowBreathDrawable(
        color: Int,
        private val targetView: View,
        private val hostView: ViewGroup
    ) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.FILL
        }
        private val targetRect = Rect()
        // The breath animator sets scale and circleAlpha on every frame before it invalidates the
        // drawable.
        var scale = 1f
        var circleAlpha = 255

        fun updateBounds() {
            targetView.getDrawingRect(targetRect)
            // offsetDescendantRectToMyCoords needs hostView to be an ancestor of targetView. The
            // result is the target's rectangle in the host overlay's coordinate space.
            hostView.offsetDescendantRectToMyCoords(targetView, targetRect)
            val baseRadius = minOf(targetView.width, targetView.height) / 2f
            val radius = baseRadius * scale
            val centerX = targetRect.exactCenterX()
            val centerY = targetRect.exactCenterY()
            // The bounds are a square of side 2 * radius around the centre, with each edge
            // truncated to whole pixels.
            val left = (centerX - radius).toInt()
            val top = (centerY - radius).toInt()
            val right = (centerX + radius).toInt()
            val bottom = (centerY + radius).toInt()
            setBounds(left, top, right, bottom)
        }

        override fun draw(canvas: Canvas) {
            // Bounds are recomputed here as well as in the animator, so the circle follows the
            // target if it moves between animator frames.
            updateBounds()
            val centerX = targetRect.exactCenterX()
            val centerY = targetRect.exactCenterY()
            val baseRadius = minOf(targetView.width, targetView.height) / 2f
            val radius = baseRadius * scale
            // This overwrites any value given to setAlpha on each draw, so circleAlpha is the
            // alpha that actually shows.
            paint.alpha = circleAlpha
            canvas.drawCircle(centerX, centerY, radius, paint)
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Suppress("DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    fun startBreathingAnimation(view: View) {
        // Any fade animator and ViewPropertyAnimator are cancelled so they do not fight this
        // animator over alpha and scale.
        stopBreathingAnimation(view)
        fadeAnimators.remove(view)?.cancel()
        view.animate().cancel()
        view.visibility = View.VISIBLE

        // One cycle goes 0 to 1 and back to 0 over 1600 ms and repeats until cancelled.
        val animator = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
            duration = 1600L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener { 
                // The value is clamped to 0..1. At 0 the view shows alpha 0.12 and scale 0.72; at
                // 1 it shows alpha 0.70 and scale 1.34.
                val value = (it.animatedValue as Float).coerceIn(0f, 1f)
                view.alpha = 0.12f + value * 0.58f
                val scale = 0.72f + value * 0.62f
                view.scaleX = scale
                view.scaleY = scale
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // The identity check keeps a listener of a replaced animator from removing the
                    // entry of the animator that replaced it.
                    if (breathingAnimations[view]?.animator === animation) {
                        breathingAnimations.remove(view)
                    }
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {
                    if (breathingAnimations[view]?.animator === animation) {
                        breathingAnimations.remove(view)
                    }
                }
            })
        }
        breathingAnimations[view] = BreathingAnimation(animator)
        animator.start()
    }

    fun stopBreathingAnimation(view: View) {
        // The entry is removed before cancel, so the cancel listener finds no matching entry and
        // does nothing. Alpha and scale go back to 1, not to any earlier values, and only when an
        // animation was registered.
        breathingAnimations.remove(view)?.let {
            it.animator.cancel()
            view.alpha = 1f
            view.scaleX = 1f
            view.scaleY = 1f
        }
    }

    fun startGlowAnimation(
        targetView: View?,
        hostView: ViewGroup?,
        spread: Float,
        borderWidth: Float,
        blurRadius: Float,
        cornerRadius: Float,
        colorString: String,
        fullyVisible: Boolean
    ) {
        targetView ?: return
        // With no explicit host, the target's direct parent is used; if there is none, nothing
        // starts.
        val actualHost = hostView ?: (targetView.parent as? ViewGroup) ?: return

        // Before layout the drawable would have an empty rectangle, so the call retries on later
        // frames. It passes the original hostView, which may be null, so the host is resolved
        // again on each retry.
        if (targetView.width == 0 || targetView.height == 0) {
            targetView.post {
                startGlowAnimation(targetView, hostView, spread, borderWidth, blurRadius, cornerRadius, colorString, fullyVisible)
            }
            return
        }

        // The previous glow is cancelled and its drawable is taken out of the overlay before a new
        // one is added. This keeps one glow per target.
        glowAnimations.remove(targetView)?.let {
            it.animator.cancel()
            it.hostView.overlay.remove(it.glowDrawable)
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse. This
        // happens before any state changes.
        val colorInt = Color.parseColor(colorString)
        val glow = GlowDrawable(targetView, actualHost, spread, borderWidth, blurRadius, cornerRadius, colorInt)
        // When fullyVisible is true, progress rises once from 0 to 1 over 700 ms and stays there.
        // Otherwise the 0 to 1 to 0 pulse of 650 ms plays twice (repeatCount 1), for 1300 ms in
        // total, and then the glow is removed.
        val animator = if (fullyVisible) {
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 700L
                repeatCount = 0
                // This cubic Bezier eases out: it starts fast and slows toward the end.
                interpolator = PathInterpolator(0f, 0f, 0.58f, 1f)
            }
        } else {
            ValueAnimator.ofFloat(0f, 1f, 0f).apply {
                duration = 650L
                repeatCount = 1
                interpolator = PathInterpolator(0f, 0f, 0.58f, 1f)
            }
        }

        animator.addUpdateListener {
            glow.progress = it.animatedValue as Float
            glow.updateBounds()
            glow.invalidateSelf()
        }

        animator.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                // The lit glow stays in the overlay and in glowAnimations until a later start for
                // the same target or a cancel removes it.
                if (fullyVisible) {
                    // Keep the glow fully visible
                    glow.progress = 1f
                    glow.updateBounds()
                    glow.invalidateSelf()
                } else {
                    glowAnimations.remove(targetView)?.let {
                        it.hostView.overlay.remove(it.glowDrawable)
                    }
                }
            }

            override fun onAnimationCancel(animation: android.animation.Animator) {
                glowAnimations.remove(targetView)?.let {
                    it.hostView.overlay.remove(it.glowDrawable)
                }
            }
        })

        // The glow is registered before it is added to the overlay and before the animator starts,
        // so the end and cancel listeners can find it.
        glowAnimations[targetView] = GlowAnimation(actualHost, glow, animator)
        actualHost.overlay.add(glow)
        animator.start()
    }

    fun startGlowBreathAnimation(targetView: View?) {
        targetView ?: return
        // The host is always the direct parent. Both the target and its parent must be laid out
        // before the circle's coordinates mean anything.
        val host = targetView.parent as? ViewGroup ?: return
        if (targetView.width == 0 || targetView.height == 0 || host.width == 0 || host.height == 0) {
            targetView.post { startGlowBreathAnimation(targetView) }
            return
        }

        // Stopping first puts back the alpha and scale of any earlier breath, so the values read
        // below are not values from the middle of an animation.
        stopGlowBreathAnimation(targetView)
        targetView.animate().cancel()
        targetView.visibility = View.VISIBLE

        // A zero alpha or scale is treated as 1, so a view that was hidden with alpha 0 still
        // breathes visibly and is restored visible.
        val originalAlpha = if (targetView.alpha > 0f) targetView.alpha else 1f
        val originalScale = if (targetView.scaleX > 0f) targetView.scaleX else 1f
        targetView.alpha = originalAlpha
        targetView.scaleX = originalScale
        targetView.scaleY = originalScale

        val glowBreathColor = Color.parseColor("#994ADE80")
        val glowBreathDrawable = GlowBreathDrawable(glowBreathColor, targetView, host)
        host.overlay.add(glowBreathDrawable)

        val animator = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
            duration = 1600L
            repeatCount = ValueAnimator.INFINITE
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                // At value 0.5 the target alpha is originalAlpha * 0.41 and its scale is 1.03,
                // while the circle has scale 0.8 and alpha 127. The target's scale is absolute and
                // is not multiplied by originalScale.
                val value = (it.animatedValue as Float).coerceIn(0f, 1f)
                targetView.alpha = originalAlpha * (0.12f + value * 0.58f)
                val scale = 0.72f + value * 0.62f
                targetView.scaleX = scale
                targetView.scaleY = scale

                glowBreathDrawable.scale = 0.4f + value * 0.8f
                glowBreathDrawable.circleAlpha = (255 * value).toInt()
                glowBreathDrawable.updateBounds()
                glowBreathDrawable.invalidateSelf()
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // stopGlowBreathAnimation removes the entry before it cancels. When cancel
                    // triggers this listener, the second stop finds nothing and returns, which
                    // ends the recursion.
                    stopGlowBreathAnimation(targetView)
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {
                    stopGlowBreathAnimation(targetView)
                }
            })
        }

        glowBreathAnimations[targetView] = GlowBreathAnimation(host, glowBreathDrawable, animator, originalAlpha, originalScale)
        animator.start()
    }

    fun stopGlowBreathAnimation(targetView: View?) {
        targetView ?: return
        // The drawable is taken out of the host overlay, and the target's alpha and scale are
        // restored to the values captured at start.
        glowBreathAnimations.remove(targetView)?.let {
            it.animator.cancel()
            it.hostView.overlay.remove(it.glowBreathDrawable)
            targetView.alpha = it.originalAlpha
            targetView.scaleX = it.originalScale
            targetView.scaleY = it.originalScale
        }
    }

    /**
     * Draws a blurred glow that lies only outside the target's rounded rectangle, plus a stroked
     * border on the rectangle itself. Both grow with progress.
     */
    private class GlowDrawable(
        private val targetView: View,
        private val hostView: ViewGroup,
        private val spread: Float,
        private val borderWidth: Float,
        private val blurRadius: Float,
        private val cornerRadius: Float,
        color: Int
    ) : Drawable() {

        var progress = 0f

        private val targetRect = Rect()
        private val location = IntArray(2)
        private val strokeRect = RectF()
        private val glowRect = RectF()
        /**
         * The alpha channel of the supplied colour is the peak alpha, which is reached when
         * progress is 1.
         */
        private val glowAlpha = Color.alpha(color)
        /**
         * This paint is opaque so that extractAlpha receives the full rounded-rectangle shape.
         */
        private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            setColor(0xFF000000.toInt())
        }
        private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = borderWidth
            setColor(color)
        }
        private val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            setColor(color)
        }
        private val glowPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            setColor(color)
            alpha = glowAlpha
        }

        init {
            // Bounds are set at construction, so the overlay has a region to invalidate before the
            // first animator update.
            updateBounds()
        }

        fun updateBounds() {
            targetView.getDrawingRect(targetRect)
            hostView.offsetDescendantRectToMyCoords(targetView, targetRect)
            val animatedSpread = spread * progress
            // With blurRadius 10, spread 8, borderWidth 2 and progress 0.5, the inset is (10 + 4 +
            // 2) = 16 pixels on each side.
            val inset = (blurRadius + animatedSpread + borderWidth).toInt()
            setBounds(
                targetRect.left - inset,
                targetRect.top - inset,
                targetRect.right + inset,
                targetRect.bottom + inset
            )
        }

        override fun draw(canvas: Canvas) {
            updateBounds()
            strokeRect.set(targetRect)
            val intensity = progress
            // Both alphas are glowAlpha * progress, so a glowAlpha of 200 at progress 0.5 gives
            // 100.
            val animatedAlpha = (glowAlpha * intensity).toInt()
            val borderAlpha = (glowAlpha * intensity).toInt()

            glowPaint.alpha = animatedAlpha
            strokePaint.alpha = borderAlpha
            // The OUTER blur keeps only the halo outside the shape. Its radius grows from
            // blurRadius to blurRadius + spread as progress goes from 0 to 1.
            blurPaint.maskFilter = BlurMaskFilter(
                blurRadius + spread * progress,
                BlurMaskFilter.Blur.OUTER
            )

            // The size is coerced to at least 1 because Bitmap.createBitmap rejects zero width or
            // height. A new bitmap is allocated on every draw.
            val bitmap = Bitmap.createBitmap(
                bounds.width().coerceAtLeast(1),
                bounds.height().coerceAtLeast(1),
                Bitmap.Config.ARGB_8888
            )

            Canvas(bitmap).apply {
                glowRect.set(targetRect)
                // The target rectangle is shifted into the bitmap's local coordinates, where the
                // bitmap's origin sits at the drawable's bounds.left and bounds.top.
                glowRect.offset(-bounds.left.toFloat(), -bounds.top.toFloat())
                drawRoundRect(glowRect, cornerRadius, cornerRadius, fillPaint)
            }

            // extractAlpha applies the blur and writes into location the offset of the result
            // relative to the source bitmap. That offset is added back when drawing.
            val alphaBitmap = bitmap.extractAlpha(blurPaint, location)
            canvas.drawBitmap(
                alphaBitmap,
                bounds.left.toFloat() + location[0],
                bounds.top.toFloat() + location[1],
                glowPaint
            )
            // Both bitmaps are recycled only after drawBitmap has used the alpha bitmap.
            alphaBitmap.recycle()
            bitmap.recycle()

            canvas.drawRoundRect(strokeRect, cornerRadius, cornerRadius, strokePaint)
        }

        override fun setAlpha(alpha: Int) {
            // draw overwrites the glow and stroke alpha from progress on each frame, so a value
            // set here persists only on blurPaint.
            strokePaint.alpha = alpha
            blurPaint.alpha = alpha
            glowPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            strokePaint.colorFilter = colorFilter
            blurPaint.colorFilter = colorFilter
            glowPaint.colorFilter = colorFilter
        }

        @Suppress("DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }

    fun startHorizontalShakeAnimation(view: View, shakeDistance: Float) {
        // The earlier shake's starting offset is restored before the baseline is read, so repeated
        // calls do not drift the view sideways.
        shakeAnimations.remove(view)?.let {
            it.animator.cancel()
            view.translationX = it.startTranslationX
        }
        view.animate().cancel()
        
        val startTranslationX = view.translationX
        // The keyframes 0, -d, d, -d, d, 0 are spread evenly over 350 ms, about 70 ms per swing,
        // and are added to the starting translationX.
        val animator = ValueAnimator.ofFloat(0f, -shakeDistance, shakeDistance, -shakeDistance, shakeDistance, 0f).apply {
            duration = 350L
            addUpdateListener {
                view.translationX = startTranslationX + (it.animatedValue as Float)
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (shakeAnimations[view]?.animator === animation) {
                        // A normal end snaps the view back to the baseline. A cancel only
                        // unregisters and leaves translationX where it is, because a restart
                        // restores it itself.
                        view.translationX = startTranslationX
                        shakeAnimations.remove(view)
                    }
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {
                    if (shakeAnimations[view]?.animator === animation) {
                        shakeAnimations.remove(view)
                    }
                }
            })
        }
        shakeAnimations[view] = ShakeAnimation(startTranslationX, animator)
        animator.start()
    }

    private class ShakeAnimation(
        val startTranslationX: Float,
        val animator: ValueAnimator
    )

    fun startRotationAnimation(view: View?) {
        view ?: return
        view.animate().cancel()
        /**
         * Rotation is reset to 0 before each 360-degree turn. Since 360 and 0 look the same, the
         * loop turns continuously at one revolution per second.
         */
        view.rotation = 0f
        view.animate()
            .rotation(360f)
            .setDuration(1000L)
            .setInterpolator(TimeInterpolator { input -> input })
            .withEndAction {
                view.post {
                    startRotationAnimation(view)
                }
            }
            .start()
    }

    fun startSlideDownAnimation(view: ConstraintLayout) {
        slideDownAnimators.remove(view)?.cancel()
        view.animate().cancel()
        // Alpha 0 keeps the view hidden while it waits for a height, and it is made visible only
        // after it has been moved up out of place.
        view.alpha = 0f
        view.visibility = View.VISIBLE

        val targetHeight = view.height.toFloat()
        // A height of zero, as before layout, would give no slide, so the call retries on a later
        // frame.
        if (targetHeight <= 0f) {
            view.post { startSlideDownAnimation(view) }
            return
        }

        view.translationY = -targetHeight
        view.alpha = 1f
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val fraction = it.animatedValue as Float
                // translationY moves from -height to 0, so with a height of 200 and a fraction of
                // 0.25 it is -150.
                view.translationY = -targetHeight * (1f - fraction)
            }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // Final values are set only while this animator is still the registered one,
                    // so a stale listener cannot reset a newer slide.
                    if (slideDownAnimators[view] === animation) {
                        view.translationY = 0f
                        view.alpha = 1f
                        slideDownAnimators.remove(view)
                    }
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {
                    if (slideDownAnimators[view] === animation) {
                        slideDownAnimators.remove(view)
                    }
                }
            })
        }
        slideDownAnimators[view] = animator
        animator.start()
    }
}
