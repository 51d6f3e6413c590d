/*
 * Counts down how long a level-locked effect may still be used, ticking once a second. Each tick
 * publishes the whole seconds left through the view model's pendingStateFlow. It shows a warning
 * toast when one second remains. On finish it publishes zero and resets the emoji effect inside
 * the user scope.
 */
package tv.athena.live.beauty.component.effect

import android.os.CountDownTimer
import kotlinx.coroutines.launch
import tv.athena.live.beauty.R
import tv.athena.live.beauty.ui.bridge.getToastService
import unnamed.BeautyLog
import tv.athena.live.beauty.ui.business.effect.data.LevelEffectInfo
import unnamed.ResourceUtils

class LockedEffectTimer(
    millisInFuture: Long,
    private val viewModel: EffectComponentViewModel,
    private val level: Int,
    private val effectId: String
) : CountDownTimer(millisInFuture, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Integer division truncates, so 4500 ms left becomes 4 seconds.
        val second = millisUntilFinished / 1000
        viewModel.pendingStateFlow.tryEmit(LevelEffectInfo(level, effectId, second))
        // FLOW如果值重复的话（值是基础类型而且值一样），那么不会发射
        val levelEffectInfo = viewModel.pendingStateFlow.value
        BeautyLog.logDebug("EffectComponentViewModel", "checkShowLevelLimitLockedToast levelEffectInfo:$levelEffectInfo")
        // Checks the value read back from the flow, not the local second. For example, 1999 ms
        // left gives 1 and shows the toast.
        if (levelEffectInfo?.remainSeconds == 1L) {
            getToastService().showToast(ResourceUtils.getString(R.string.beauty_ui_effect_level_limit_locked_toast_when_finish))
        }
    }

    override fun onFinish() {
        BeautyLog.logDebug("EffectComponentViewModel", "[startLockedEffectUseTimer] onFinish lockEffectCountDownTimer:$this")
        // 倒计时结束
        viewModel.pendingStateFlow.tryEmit(
            LevelEffectInfo(
                level, effectId, 0L
            )
        )
        // With no user scope the reset is skipped and only an error is logged, so the locked
        // effect stays applied.
        viewModel.userScope?.launch {
            viewModel.reset()
        } ?: BeautyLog.logError("EffectComponentViewModel", "resetEmojiEffect onFinish error mUserScope null")
    }
}
