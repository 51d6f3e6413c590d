/*
 * Shows or hides the beauty reset layout from a Boolean flow. The flow is either collected through
 * collectFaceData or the class is used directly as a FlowCollector.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import android.widget.FrameLayout
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.newui.utils.hideView
import tv.athena.live.beauty.ui.newui.utils.showView
import com.yy.yycampro.home.main.beauty.user.BeautyLogger

/**
 * Shows the reset layout only while simple face data exists. A non-Boolean value throws at the
 * cast.
 *
 * 简化的人脸数据收集器
 *
 * @param fragment 宿主Fragment
 */
class SimpleFaceDataCollector<T>(
    private val fragment: BeautyEffectViewPageFragment,
    private val flow: Flow<T>? = null
) : FlowCollector<T> {
    /**
     * Same as the primary constructor, with the arguments in the other order.
     */
    constructor(flow: Flow<T>, fragment: BeautyEffectViewPageFragment) : this(fragment, flow)

    /**
     * 收集人脸数据
     */
    suspend fun collectFaceData() {
        // Returns at once when no flow was given. Otherwise it suspends and passes each value to
        // emit until the flow ends or the coroutine is cancelled.
        flow?.collect(this)
    }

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
