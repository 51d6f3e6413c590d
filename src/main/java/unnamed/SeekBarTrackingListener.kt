/*
 * Forwards seek bar progress only while the user is dragging, shown by a flag that is shared
 * through a Ref so the creator can also read it.
 */
package unnamed

import kotlin.jvm.internal.Ref
import tv.athena.live.beauty.component.common.widget.EffectSeekBar

/**
 * 追踪状态监听器
 */
class SeekBarTrackingListener(
    val isTracking: Ref.BooleanRef,
    val progressCallback: (Int) -> Unit,
    val stopCallback: () -> Unit
) : EffectSeekBar.OnSeekBarChangeListener {

    override fun onStartTrackingTouch() {
        isTracking.element = true
    }

    override fun onStopTrackingTouch() {
        isTracking.element = false
        // The flag is cleared before stopCallback runs, so the callback already sees tracking as
        // ended.
        stopCallback()
    }

    override fun onProgressChange(progress: Int) {
        // Progress changes that arrive when no drag is in progress are ignored.
        if (isTracking.element) {
            progressCallback(progress)
        }
    }
}
