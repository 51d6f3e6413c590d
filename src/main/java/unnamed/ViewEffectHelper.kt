/*
 * Draws short visual effects on views: a glowing outline ripple and a looping filled circle, both
 * placed as drawables in a ViewGroup overlay, plus a one-turn spin and a slide-down entrance. Each
 * effect first cancels the one already running on the same view, found in the WeakHashMap tables
 * keyed by view. It then builds a drawable and a ValueAnimator whose listeners drive it. Views
 * with no size yet are retried with post after layout. cancelFlash and cancelPulse undo an effect
 * and restore the view's alpha and scale.
 */
package unnamed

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
import androidx.core.view.doOnNextLayout
import java.util.WeakHashMap

object ViewEffectHelper {
    
    // 用于跟踪正在进行的动画，防止多个动画同时运行
    @JvmField
    val rippleStates = WeakHashMap<View, RippleState>()
    /**
     * Keys are held weakly, but a stored state references its view, so showRipple and showFlash
     * also drop their state when the view detaches. WeakHashMap accepts a null key, which lets cancelPulse and cancelFlash pass
     * a nullable view straight in.
     */
    @JvmField
    val pulseStates = WeakHashMap<View?, PulseState>()
    @JvmField
    val flashStates = WeakHashMap<View?, FlashState>()
    @JvmField
    val spinStates = WeakHashMap<View, ValueAnimator>()
    @JvmField
    val highlightStates = WeakHashMap<View, AnimatorState>()
    @JvmField
    val slideStates = WeakHashMap<View, ValueAnimator>()
    
    /**
     * overlay is the ViewGroup whose overlay holds ripple; keeping both lets a newer ripple remove
     * this drawable from the right overlay.
     */
    class RippleState(
        val overlay: ViewGroup,
        val ripple: GlowDrawable,
        val animator: ValueAnimator
    )
    
    class PulseState(
        val animator: ValueAnimator
    )
    
    /**
     * alpha and scale are the view values captured when the flash started; cancelFlash writes them
     * back.
     */
    class FlashState(
        val overlay: ViewGroup,
        val flash: CircleDrawable,
        val animator: ValueAnimator,
        val alpha: Float,
        val scale: Float
    )
    
    class AnimatorState(
        val value: Float,
        val animator: ValueAnimator
    )
    
    /**
     * Preconditions: clipView, or the parent when clipView is null, must contain targetView,
     * because GlowDrawable maps coordinates with offsetDescendantRectToMyCoords. rippleColor must
     * be a string Color.parseColor accepts, or it throws IllegalArgumentException.
     */
    @JvmStatic
    fun showRipple(
        targetView: View?,
        clipView: ViewGroup?,
        rippleMaxRadius: Float,
        rippleStrokeWidth: Float,
        rippleShadowRadius: Float,
        rippleCornerRadius: Float,
        rippleColor: String,
        singleRipple: Boolean,
    ) {
        // 获取 overlay 层
        if (targetView == null) return
        // Without an explicit clip view and without a ViewGroup parent the call returns and
        // nothing is drawn.
        val newClipView = clipView ?: (targetView.parent as? ViewGroup) ?: return
        if (targetView.width == 0 || targetView.height == 0) {
            // View 尚未 layout，所以 post 一下
            targetView.post {
                // The retry passes the original clipView, not newClipView, so the parent is looked
                // up again once layout has run.
                showRipple(
                    targetView, clipView, rippleMaxRadius, rippleStrokeWidth,
                    rippleShadowRadius, rippleCornerRadius, rippleColor, singleRipple
                )
            }
            return
        }
        
        // 检查是否有正在进行的动画，如果有则停止
        rippleStates.remove(targetView)?.let { oldState ->
            oldState.animator.cancel()
            // Removing the old drawable before adding the new one keeps at most one ripple per
            // target in the overlay.
            oldState.overlay.overlay.remove(oldState.ripple)
        }
        
        // 组装参数
        val color = Color.parseColor(rippleColor)

        // Its constructor already computes bounds for progress 0, so the drawable has valid bounds
        // as soon as the overlay gets it.
        val ripple = GlowDrawable(
            targetView,
            newClipView,
            rippleMaxRadius,
            rippleStrokeWidth,
            rippleShadowRadius,
            rippleCornerRadius,
            color,
        )
        
        // Single mode runs 0 to 1 once in 700 ms. Double mode runs 0 to 1 to 0 in 650 ms, and
        // repeatCount 1 plays it twice, 1300 ms in all, so the outline swells and shrinks two
        // times.
        val animator = if (singleRipple) {
            // 单次扩散动画
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 700L
                repeatCount = 0
            }
        } else {
            // 双次扩散动画
            ValueAnimator.ofFloat(0f, 1f, 0f).apply {
                duration = 650L
                repeatCount = 1
            }
        }
        
        // Control points (0,0) and (0.58,1) give an ease-out: progress rises quickly and settles
        // slowly.
        animator.interpolator = PathInterpolator(0f, 0f, .58f, 1f)
        // updateBounds runs before invalidateSelf so the redraw uses the new bounds.
        animator.addUpdateListener {
            ripple.progress = it.animatedValue as Float
            ripple.updateBounds()
            ripple.invalidateSelf()
        }
        animator.addListener(
            OverlayAnimatorListener(
                singleRipple,
                ripple,
                targetView,
            )
        )
        // 保存状态
        rippleStates[targetView] = RippleState(newClipView, ripple, animator)
        cancelOnDetach(targetView) { v ->
            rippleStates.remove(v)?.let { old ->
                old.animator.cancel()
                old.overlay.overlay.remove(old.ripple)
            }
        }
        newClipView.overlay.add(ripple)
        animator.start()
    }
    
    /**
     * Uses the direct parent as clip view and needs both it and the target laid out. Like
     * showRipple, it throws on a color string Color.parseColor rejects.
     */
    @JvmStatic
    fun showFlash(
        targetView: View?,
        flashColor: String,
    ) {
        // 获取 overlay 层
        if (targetView == null) return
        // 当前需要父 View
        val clipView = targetView.parent as? ViewGroup ?: return
        if (targetView.width == 0 || targetView.height == 0 || clipView.width == 0 || clipView.height == 0) {
            // View 尚未 layout，所以等它下一次 layout
            targetView.doOnNextLayout {
                showFlash(targetView, flashColor)
            }
            return
        }
        
        // 检查是否有正在进行的动画，如果有则停止
        cancelFlash(targetView)
        
        // 确保 View 可见并设置初始属性
        targetView.animate().cancel()
        // Cancelling the property animator stops a running animate() from overwriting the alpha
        // and scale set below.
        targetView.visibility = View.VISIBLE
        
        // 获取或设置合理的初始值
        val initialAlpha = targetView.alpha.let { if (it > 0f) it else 1f }
        // Only scaleX is read and both axes get it, e.g. scaleX 0.8 with scaleY 1.2 ends at 0.8
        // for both.
        val initialScale = targetView.scaleX.let { if (it > 0f) it else 1f }
        
        targetView.alpha = initialAlpha
        targetView.scaleX = initialScale
        targetView.scaleY = initialScale
        
        // 组装参数
        val color = Color.parseColor(flashColor)

        val flash = CircleDrawable(color, targetView, clipView)
        
        // 将 Drawable 添加到 overlay
        clipView.overlay.add(flash)
        
        // 创建无限循环的动画
        val animator = ValueAnimator.ofFloat(0f, 1f, 0f).apply {
            // 0 to 1 to 0 over 1600 ms, repeated forever; it never ends by itself, and cancelFlash
            // stops it through the stored state.
            duration = 1600L
            repeatCount = ValueAnimator.INFINITE
        }

        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.addUpdateListener { anim ->
            // 光圈随进度放大并淡出，目标 View 随之轻微变淡；cancelFlash 恢复初始 alpha 与缩放
            val fraction = anim.animatedValue as Float
            flash.scale = 1f + fraction
            flash.paintAlpha = (255 * (1f - fraction)).toInt()
            targetView.alpha = initialAlpha * (1f - 0.3f * fraction)
            flash.invalidateSelf()
        }
        animator.addListener(AnimationCleanupListener(targetView))
        // 保存状态
        val state = FlashState(
            clipView, 
            flash, 
            animator,
            initialAlpha,
            initialScale
        )
        flashStates[targetView] = state
        cancelOnDetach(targetView) { cancelFlash(it) }
        animator.start()
    }
    
    @JvmStatic
    fun spinView(targetView: View?) {
        targetView ?: return
        targetView.animate().cancel()
        // Resetting to 0 before animating to 360 makes every call a full turn, even when an
        // earlier spin was cut off at, say, 200 degrees.
        targetView.rotation = 0f
        targetView.animate().apply {
            rotation(360f)
            duration = 1000
            interpolator = DecelerateInterpolator()
        }.withEndAction { targetView.rotation = 0f }.start()
    }

    @JvmStatic
    fun slideInLayout(targetLayout: ConstraintLayout) {
        // 停止之前的动画
        slideStates.remove(targetLayout)?.cancel()
        // Both the stored ValueAnimator and any view property animation are stopped so an earlier
        // slide does not keep moving the layout.
        targetLayout.animate().cancel()
        
        // 设置初始状态
        targetLayout.alpha = 0f
        // Alpha goes to 0 before the height check so the layout stays invisible while it waits for
        // the posted retry.
        targetLayout.visibility = View.VISIBLE
        
        // 需要先等待布局完成，因为我们需要 height
        val height = targetLayout.height.toFloat()
        // A layout not yet measured, or measured at zero height, is retried through
        // slideInLayout after a post, and nothing else happens now.
        if (height <= 0) {
            // 如果高度还没计算，延迟执行
            targetLayout.post { slideInLayout(targetLayout) }
            return
        }
        
        // 移动到顶部之外
        targetLayout.translationY = -height
        
        // 创建动画
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
        }

        animator.addUpdateListener(ViewAnimatorUpdater(targetLayout, height, 0))
        animator.addListener(SlideCleanupListener(targetLayout))
        // Stored so the next slideInLayout call on this layout can cancel it.
        slideStates[targetLayout] = animator
        animator.start()
    }

    /**
     * Runs cancel once when view detaches from its window.
     */
    private fun cancelOnDetach(view: View, cancel: (View) -> Unit) {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                cancel(v)
            }
        })
    }

    /**
     * Filled circle centred on targetView, drawn in clipView's overlay. paintAlpha and scale are
     * set from outside and read on every draw, and targetView must be a descendant of clipView.
     */
    class CircleDrawable(
        color: Int,
        val targetView: View,
        val clipView: ViewGroup
    ) : Drawable() {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.FILL
        }

        val targetViewPosition = Rect()

        @JvmField
        var paintAlpha = 255
        
        @JvmField
        var scale = 1f

        /**
         * Example: a 100x60 view whose drawing rect maps to (20,40,120,100) in clipView has centre
         * (70,70) and base radius 30. With scale 1.5 the radius is 45 and the bounds become
         * (25,25,115,115).
         */
        fun updateBounds() {
            // 获取目标 View 在 clipView 坐标系统中的位置
            // 使用 getDrawingRect 然后转换到 clipView 坐标系统
            targetView.getDrawingRect(targetViewPosition)
            // Throws IllegalArgumentException if targetView is not inside clipView.
            clipView.offsetDescendantRectToMyCoords(targetView, targetViewPosition)
            
            // 计算缩放后的半径（基于目标 View 较短边的一半）
            val baseRadius = targetView.width.coerceAtMost(targetView.height) / 2f
            val scaledRadius = baseRadius * scale

            val centerX = 0f + targetViewPosition.exactCenterX()
            val centerY = 0f + targetViewPosition.exactCenterY()
            setBounds(
                (centerX - scaledRadius).toInt(),
                (centerY - scaledRadius).toInt(),
                (centerX + scaledRadius).toInt(),
                (centerY + scaledRadius).toInt()
            )
        }

        override fun draw(canvas: Canvas) {
            // Bounds are refreshed on every frame so the circle follows the view if it moves or
            // resizes during the animation.
            updateBounds()
            
            val position = targetViewPosition
            val cx = position.exactCenterX()
            val cy = position.exactCenterY()
            val baseRadius = targetView.width.coerceAtMost(targetView.height) / 2f
            val scaledRadius = baseRadius * scale
            
            // 绘制圆形
            paint.alpha = paintAlpha
            canvas.drawCircle(cx, cy, scaledRadius, paint)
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
    
    /**
     * 扩散效果 Drawable
     * 在目标 View 范围内显示扩散效果，带阴影虚边
     */
    class GlowDrawable(
        val targetView: View,
        val clipView: ViewGroup,
        val rippleMaxRadius: Float,
        val rippleStrokeWidth: Float,
        val rippleShadowRadius: Float,
        val rippleCornerRadius: Float,
        rippleColor: Int
    ) : Drawable() {
        /**
         * Upper limit for the glow and stroke alpha; draw scales it by progress.
         */
        val rippleAlpha: Int = Color.alpha(rippleColor)

        /**
         * Expected in 0..1 from the animator; it scales both the spread of the glow and its alpha.
         */
        @JvmField
        var progress = 0f

        /**
         * Its colour does not matter: this paint only fills the shape whose alpha channel is
         * blurred and extracted.
         */
        val rippleFillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.BLACK
        }
        
        val rippleStrokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = rippleStrokeWidth
            color = rippleColor
        }
        
        /**
         * Carries the OUTER blur mask filter that extractAlpha applies; draw sets a new filter on
         * every frame.
         */
        val rippleShadowPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            color = rippleColor
        }

        /**
         * Supplies the colour when the alpha-only mask is drawn, together with the progress-scaled
         * alpha.
         */
        val rippleInnerPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
            color = rippleColor
            alpha = rippleAlpha
        }

        // 目标 View 在 clipView 坐标系统中的位置
        val targetPosition = Rect()
        /**
         * Receives the offset extractAlpha reports, because the blurred mask extends beyond the
         * source bitmap.
         */
        val inShadowOffset = IntArray(2)

        // 内边框位置
        val innerStrokeRect = RectF()
        
        // 外延阴影位置（始终保持原始目标 View 范围）
        val outerShadowRect = RectF()

        init {
            updateBounds()
        }

        /**
         * Example: target at (10,10,110,60) in clipView, rippleMaxRadius 20, rippleShadowRadius 4,
         * rippleStrokeWidth 2, progress 0.5. The radius is 10+4+2 = 16, so the bounds become
         * (-6,-6,126,76). toInt truncates, so 16.7 would give 16.
         */
        fun updateBounds() {
            // 获取目标 View 在 clipView 坐标系统中的位置
            // 使用 getDrawingRect 然后转换到 clipView 坐标系统
            targetView.getDrawingRect(targetPosition)
            clipView.offsetDescendantRectToMyCoords(targetView, targetPosition)
            
            // 需要考虑扩散半径，Drawable 的边界要包含整个扩散范围
            val currentRadius = (rippleMaxRadius * progress + rippleShadowRadius + rippleStrokeWidth).toInt()
            val expandedLeft = targetPosition.left - currentRadius
            val expandedTop = targetPosition.top - currentRadius
            val expandedRight = targetPosition.right + currentRadius
            val expandedBottom = targetPosition.bottom + currentRadius
            setBounds(
                expandedLeft,
                expandedTop,
                expandedRight,
                expandedBottom,
            )
        }

        override fun draw(canvas: Canvas) {
            updateBounds()
            
            val position = targetPosition
            
            // 内边框与目标 View 范围一致
            innerStrokeRect.set(position)

            // 阴影与边框的 alpha 随进度从 0 增长到颜色原本的 alpha
            val inShadowAlpha = (rippleAlpha * progress).toInt()
            // Example: colour alpha 200 at progress 0.5 gives 100 for both the glow and the
            // stroke.
            rippleInnerPaint.alpha = inShadowAlpha
            val shadowAlpha = (rippleAlpha * progress).toInt()
            rippleStrokePaint.alpha = shadowAlpha

            // 外延模糊半径随扩散进度增大
            val shadowRadius = rippleMaxRadius * progress + rippleShadowRadius

            // 处理模糊
            val shadowBlurFilter = BlurMaskFilter(
                shadowRadius,
                BlurMaskFilter.Blur.OUTER
            )
            // The blur radius grows with progress; with rippleMaxRadius 20 and rippleShadowRadius
            // 4 it goes from 4 to 24. OUTER keeps only the blur outside the shape, so the glow
            // leaves the view itself uncovered.
            rippleShadowPaint.maskFilter = shadowBlurFilter

            // 使用 Bitmap 处理模糊
            // 创建临时 Bitmap 来绘制模糊形状
            val blurW = bounds.width()
            val blurH = bounds.height()
            // Sized to the current bounds so the whole glow fits. coerceAtLeast(1) keeps
            // createBitmap from getting a zero size. A pair of bitmaps is allocated on every
            // frame.
            val blurBitmap = Bitmap.createBitmap(
                blurW.coerceAtLeast(1),
                blurH.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888
            )
            val blurCanvas = Canvas(blurBitmap)

            // 在临时 Canvas 上绘制圆角矩形（相对于 Bitmap 的坐标）
            // 使用目标 View 的位置来绘制阴影，阴影应该围绕目标 View
            val shadowItemRect = outerShadowRect
            shadowItemRect.set(position)
            // Shifting by the bounds origin converts clipView coordinates into bitmap coordinates,
            // e.g. target left 10 with bounds left -6 lands at x 16.
            shadowItemRect.offset(-bounds.left.toFloat(), -bounds.top.toFloat())
            
            blurCanvas.drawRoundRect(
                shadowItemRect,
                rippleCornerRadius, rippleCornerRadius, rippleFillPaint
            )

            // 获取模糊后的 Alpha 蒙版
            val shadowBlurredAlphaMask = blurBitmap.extractAlpha(rippleShadowPaint, inShadowOffset)

            // 绘制外延阴影（虚边效果）
            // 阴影应该围绕目标 View 的范围
            canvas.drawBitmap(
                shadowBlurredAlphaMask,
                bounds.left.toFloat() + inShadowOffset[0],
                bounds.top.toFloat() + inShadowOffset[1],
                rippleInnerPaint
            )
            // Both bitmaps are recycled right after drawing, since each frame creates new ones.
            shadowBlurredAlphaMask.recycle()
            blurBitmap.recycle()

            // 绘制内边框（有边框，发光效果）
            canvas.drawRoundRect(innerStrokeRect, rippleCornerRadius, rippleCornerRadius, rippleStrokePaint)
        }

        /**
         * draw sets the stroke and glow alpha from progress again, so for those two paints this
         * value lasts only until the next frame.
         */
        override fun setAlpha(alpha: Int) {
            rippleStrokePaint.alpha = alpha
            rippleInnerPaint.alpha = alpha
            rippleShadowPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            rippleStrokePaint.colorFilter = colorFilter
            rippleInnerPaint.colorFilter = colorFilter
            rippleShadowPaint.colorFilter = colorFilter
        }

        @Suppress("DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
    
    /**
     * 清理脉冲缩放动画
     */
    @JvmStatic
    /** Stops a running highlight on the view, if there is one. */
    fun cancelHighlight(view: View) {
        highlightStates.remove(view)?.animator?.cancel()
    }

    fun cancelPulse(view: View?) {
        // A view with no stored pulse is left untouched. Otherwise it returns to alpha 1 and scale
        // 1, not to values from before the pulse.
        val state = pulseStates.remove(view)
        if (state == null) return
        state.animator.cancel()
        // 恢复默认透明度与缩放
        view?.alpha = 1f
        view?.scaleX = 1f
        view?.scaleY = 1f
    }

    /**
     * 清理闪光效果
     */
    @JvmStatic
    fun cancelFlash(view: View?) {
        // Undoes showFlash: it stops the loop, takes the circle out of the overlay that received
        // it and restores the alpha and scale captured at start. With no stored state it does
        // nothing.
        val state = flashStates.remove(view)
        if (state == null) return
        state.animator.cancel()
        state.overlay.overlay.remove(state.flash)
        view?.alpha = state.alpha
        view?.scaleX = state.scale
        view?.scaleY = state.scale
    }
}
