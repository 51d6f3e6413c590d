/*
 * One ValueAnimator update listener shared by several animated targets, chosen by the kind code
 * given at construction. Each case casts target to the type it expects and pushes the animator's
 * current value or fraction into it. Those values are a glow drawable's progress, a drawer scrim
 * alpha, a rounded-corner clip radius, arrow or progress state, or a wave view's time. A kind that
 * does not match its target's type fails with a ClassCastException on the first frame, and any
 * code above 6 is treated as a VoiceWaveView.
 */
package unnamed;

import android.animation.ValueAnimator;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.camera.view.ScreenFlashView;
import androidx.core.graphics.ColorUtils;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.media3.ui.DefaultTimeBar;

import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.yy.yycampro.home.main.voicechanger.ui.VoiceWaveView;

public final class AnimationUpdateDispatcher implements ValueAnimator.AnimatorUpdateListener {

    public final int kind;
    public final Object target;

    public AnimationUpdateDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        switch (this.kind) {
            case 0:
                ViewEffectHelper.GlowDrawable drawable = (ViewEffectHelper.GlowDrawable) this.target;
                Object object = animator.getAnimatedValue();
                // The animator must produce Float values. updateBounds runs before invalidateSelf
                // so the redraw uses the new bounds.
                drawable.progress = (Float) object;
                drawable.updateBounds();
                drawable.invalidateSelf();
                break;
            case 1:
                DefaultTimeBar.a((DefaultTimeBar) this.target, animator);
                break;
            case 2:
                DrawerLayout drawerLayout = (DrawerLayout) this.target;
                // Every frame, the alpha of the fixed scrim color is recomputed by
                // AnimationMath.lerp from the animated fraction, DrawerScrim.alpha and 0.
                // setAlphaComponent replaces the base color's own alpha with the result.
                int scrimColor = DrawerScrim.alpha;
                    drawerLayout.setScrimColor(
                            ColorUtils.setAlphaComponent(
                                    -1728053248,
                                    AnimationMath.lerp(
                                            animator.getAnimatedFraction(),
                                            scrimColor,
                                            0)));
                break;
            case 3:
                final ClippableRoundedCornerLayout layout = (ClippableRoundedCornerLayout) this.target;
                // The animated value is a float corner radius. The layout's current left, top,
                // right and bottom are passed, so only the radius changes.
                float cornerRadius = (float) animator.getAnimatedValue();
                layout.a(
                        layout.getLeft(),
                        layout.getTop(),
                        layout.getRight(),
                        layout.getBottom(),
                        cornerRadius);
                break;
            case 4:
                ScreenFlashView.a((ScreenFlashView) this.target, animator);
                break;
            case 5:
                Object object2 = animator.getAnimatedValue();
                ((DrawerArrowDrawable) this.target).setProgress(((Float) (Float) object2).floatValue());
                break;
            case 6:
                Object object3 = animator.getAnimatedValue();
                ((ProgressTarget) this.target).setProgress((Float) object3);
                break;
            default:
                // Stores the animated float as animationTime and invalidates, so the wave view
                // redraws with it.
                VoiceWaveView waveView = (VoiceWaveView) this.target;
                Object animatedValue = animator.getAnimatedValue();
                waveView.animationTime = (Float) animatedValue;
                waveView.invalidate();
        }
    }
}
