/*
 * The swipe scroller's easing: a viscous fluid curve that starts fast and settles gently, scaled
 * so that it runs from 0 to exactly 1.
 */
package unnamed

import android.view.animation.Interpolator
import kotlin.math.exp

class DefaultInterpolator : Interpolator {
    override fun getInterpolation(input: Float): Float {
        val interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(input)
        return if (interpolated > 0f) interpolated + VISCOUS_FLUID_OFFSET else interpolated
    }

    private companion object {
        const val VISCOUS_FLUID_SCALE = 8.0f
        val VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f)
        val VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0f)

        fun viscousFluid(input: Float): Float {
            var x = input * VISCOUS_FLUID_SCALE
            if (x < 1.0f) {
                x -= 1.0f - exp(-x)
            } else {
                val start = 0.36787944117f // 1/e == exp(-1)
                x = 1.0f - exp(1.0f - x)
                x = start + x * (1.0f - start)
            }
            return x
        }
    }
}
