/*
 * Switches the new beauty state to the opposite of lastSelected, then suspends 100 ms.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.delay

internal suspend fun BeautyEffectViewPageFragment.refreshSelection(lastSelected: Boolean) {
    beautyComponent?.switchNewBeautyState(!lastSelected)
    delay(100)
}
