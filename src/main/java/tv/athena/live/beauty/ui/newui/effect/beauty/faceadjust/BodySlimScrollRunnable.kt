/*
 * Scrolls the list to a given item position after BodySlimAllowScrollCollector posts it, then
 * records the scroll so it is not posted again. Inside the fragment scope it jumps to the item,
 * waits, and starts a smooth scroll. It then passes the list's current scroll offset to
 * updateLastOffset.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.newui.utils.fragmentScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * 控制自动滚动的 Runnable
 */
internal class BodySlimScrollRunnable(
    private val fragment: FaceAdjustEffectFragment,
    private val position: Int
) : Runnable {
    override fun run() {
        fragment.apply {
            if (activity != null && fragmentScope().isActive) {
                fragmentScope().launch {
                    // Jumps so the item sits at the start edge, offset 0, before the smooth
                    // scroll.
                    layoutManager?.scrollToPositionWithOffset(position, 0)
                    // Gives the jump 200 ms to settle before the smooth scroll starts.
                    delay(200)
                    view?.findViewById<ObservableScrollRecyclerView>(R.id.ent_face_effect_beauty_list)?.smoothScrollToPosition(position)
                    // Read right after the smooth scroll starts, so the animation may still be
                    // running. The axis follows the layout orientation, and 0 is used when the
                    // list is missing.
                    val offset = view?.findViewById<ObservableScrollRecyclerView>(R.id.ent_face_effect_beauty_list)?.let {
                        if (commonSingleService().isVerticalLayout()) {
                            it.computeVerticalScrollOffset()
                        } else {
                            it.computeHorizontalScrollOffset()
                        }
                    } ?: 0
                    view?.findViewById<ObservableScrollRecyclerView>(R.id.ent_face_effect_beauty_list)?.updateLastOffset(offset)
                    // The flag is written only when faceAdjustViewModel is non-null.
                    if (faceAdjustViewModel != null) {
                        LogWrapper.d("FaceAdjustEffectViewModel", "[recordBodySlimAlreadyScroll]")
                        getDefaultSharedPreferences().edit()
                            .putBoolean("sp_key_body_slim_already_scroll", true).apply()
                    }
                }
            }
        }
    }
}
