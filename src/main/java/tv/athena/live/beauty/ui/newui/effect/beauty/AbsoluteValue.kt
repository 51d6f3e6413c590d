/*
 * Returns the absolute value of an Int by way of kotlin.math.abs.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlin.math.abs

internal inline fun Int.absoluteValue() = let { abs(it) }
