package tv.athena.live.beauty.ui.business.effect

import kotlin.math.roundToInt

/**
 * Effect values run from 0 to 1 and slider progress from 0 to 100.
 */
fun Float.toProgress(): Int = (this * 100).roundToInt()

fun Int.toPercent(): Float = this / 100f
