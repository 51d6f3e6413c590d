/*
 * Helpers for image parameters: bounds-checked list access, a fixed set of beauty keys, and
 * conversions between integer levels in -100..100 and floats in -1..1.
 */
package unnamed

import kotlin.math.roundToInt

object ImageParamUtils {
    @JvmStatic
    fun <T> getOrNull(index: Int, list: List<T>): T? {
        return try {
            if (index >= 0 && list.size > index) list[index] else null
        } catch (e: Exception) { null }
    }

    @JvmStatic
    fun isBeautyFeature(key: String): Boolean {
        return when(key) {
            "BrightenTeeth", "NasolabialFolds", "WeakenEyebags", "BrightenEyes" -> true
            else -> false
        }
    }

    @JvmStatic
    fun normalizeLevel(level: Int): Float = (level.coerceAtLeast(-100).coerceAtMost(100)) / 100f

    @JvmStatic
    fun floatToLevel(value: Float): Int = (value.coerceAtLeast(-1f).coerceAtMost(1f) * 100).toInt()

    @JvmStatic
    fun scaleToInt(value: Float, mul: Double): Int {
        // A non-positive multiplier counts as 1 and NaN gives 0; 0.5f with mul 3.0 is 1.5, which
        // rounds to 2.
        val d = value.toDouble() * if (mul <= 0) 1.0 else mul
        return if (d.isNaN()) 0 else d.roundToInt()
    }
}
