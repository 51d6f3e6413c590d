package tv.athena.live.beauty.ui.newui.effect.beauty

import android.widget.FrameLayout
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.newui.utils.hideView
import tv.athena.live.beauty.ui.newui.utils.showView
import com.yy.yycampro.home.main.beauty.user.BeautyLogger

/**
 * Shows the reset layout only while simple face data exists. A non-Boolean value throws at the
 * cast.
 */
class SimpleFaceDataCollector<T>(private val fragment:BeautyEffectViewPageFragment) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val hasSimpleFaceData = value as Boolean
        BeautyLogger.logBoolean("[collectSimpleFaceData] hasSimpleFaceDataFlow:","BeautyEffectViewPageFragment", hasSimpleFaceData)
        if (hasSimpleFaceData) {
            fragment.findViewCached<FrameLayout>(R.id.ent_beauty_effect_reset_layout)?.showView()
        } else {
            fragment.findViewCached<FrameLayout>(R.id.ent_beauty_effect_reset_layout)?.hideView()
        }
    }

}
