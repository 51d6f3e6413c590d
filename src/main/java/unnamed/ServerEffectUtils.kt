/*
 * Checks on server effects: a face default value that is always a number (0 when missing or NaN),
 * an id that names no server effect, and the scaling of a value for display.
 */
package unnamed

import kotlin.math.roundToInt
import tv.athena.live.beauty.core.tempdata.ServerEffect

object ServerEffectUtils {
    fun getSafeFaceDelValue(effect: ServerEffect): Float = effect.getFaceDelValue()?.takeIf { !it.isNaN() } ?: 0f

    fun isIdInvalid(effect: ServerEffect): Boolean = effect.id <= 0
}

fun ServerEffect.getSafeFaceDelValue(): Float = ServerEffectUtils.getSafeFaceDelValue(this)

/** A value as shown to the user: times its display multiplicand, rounded. */
fun scaleToInt(value: Float, multiplicand: Double): Int = (value * multiplicand).roundToInt()
