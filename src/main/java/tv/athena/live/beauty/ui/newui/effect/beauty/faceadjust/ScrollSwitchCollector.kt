/*
 * Resets the scroll state of the beauty tab list for every Boolean that arrives, whatever its
 * value. It looks up the cached rv_beauty_tab view and does nothing if that view is absent.
 * Otherwise it clears the view's scrolled flag and posts follow-up work to the view.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import kotlinx.coroutines.flow.FlowCollector
import org.chromium.net.a_2
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.utils.LogWrapper
import com.yy.yycampro.home.main.beauty.user.BeautyLogger

// Resets the scroll state of the beauty list
class ScrollSwitchCollector(private val fragment: FaceAdjustEffectFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        BeautyLogger.logValue("[switchNewBeautySharedFlow] switch:", "FaceAdjustEffectFragment", value)
        (fragment.findCachedView(R.id.rv_beauty_tab) as ObservableScrollRecyclerView?)?.let { view ->
            LogWrapper.i("ObservableScrollRecyclerView", "[${view.scrollRule?.logTag}][resetScroll]")
            view.scrolled = false
            // The posted work runs on the view's UI thread after the current pending messages, not
            // inline.
            view.post(a_2(view, 3))
        }
    }
}
