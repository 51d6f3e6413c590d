package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.delay

private suspend fun BeautyEffectViewPageFragment.refreshSelection(lastSelected: Boolean) {
    // The new enabled state is the inverse of lastSelected; the 100 ms delay then holds the
    // caller.
    beautyComponent?.updateEnabled(enabled = !lastSelected)
    delay(100)
}
