/*
 * Maps each level effect info onto the fragment's level-limit views. A level that isLevelLocked
 * reports as locked shows the countdown and hides the tip icon. Level 2 shows the tip icon with a
 * click handler. Any other level, or a null info, hides the gifts container. Each branch looks up
 * the views again through requireView, which throws when the fragment has no view, so emissions
 * must arrive only while that view exists.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.widget.TextView
import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.R
import tv.athena.live.beauty.core.LevelEffectType
import tv.athena.live.beauty.ui.business.effect.data.LevelEffectInfo
import tv.athena.live.beauty.utils.LogWrapper

internal class LevelEffectInfoCollector(private val fragment: EmojiEffectViewPageDialogFragment) :
    FlowCollector<LevelEffectInfo?> {

    override suspend fun emit(value: LevelEffectInfo?) {
        LogWrapper.d("EmojiEffectViewPageDialogFragment", "collect curLevelEffectInfo=${value}")
        if (value != null) {
            val level = value.level
            val text = value.text
            // The lock check runs first, so a level it reports as locked never reaches the level 2
            // branch.
            if (LevelEffectType.isLevelLocked(level)) {
                // 等级锁定：显示倒计时
                LogWrapper.d("EmojiEffectViewPageDialogFragment", "updateLevelLimitLockedView levelEffectInfo:$value")
                fragment.requireView().findViewById<TextView>(R.id.tv_level_limit_countdown).visibility = View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.iv_level_limit_tip).visibility = View.GONE
                // A null text leaves the previously shown label in place rather than clearing it.
                if (text != null) {
                    fragment.requireView().findViewById<TextView>(R.id.tv_level_limit_text).text = text
                }
                // A countdown below 1 clears the text and hides
                // the whole gifts container even while locked.
                val countdown = value.remainSeconds
                // For example, remainSeconds 45 puts 45 into the format string and shows the
                // container, while 0 or a negative value takes the else branch.
                if (countdown >= 1L) {
                    val format = fragment.getString(R.string.bui_level_limited_effect_countdown_text)
                    // String.format uses the default locale to format the Long count.
                    fragment.requireView().findViewById<TextView>(R.id.tv_level_limit_countdown).text = String.format(format, countdown)
                    fragment.requireView().findViewById<View>(R.id.cl_container_gifts).visibility = View.VISIBLE
                } else {
                    fragment.requireView().findViewById<TextView>(R.id.tv_level_limit_countdown).text = ""
                    fragment.requireView().findViewById<View>(R.id.cl_container_gifts).visibility = View.GONE
                }
            } else if (level == 2) {
                // 限时特效：显示提示图标
                LogWrapper.d("EmojiEffectViewPageDialogFragment", "updateLevelLimitTimeLimitView levelEffectInfo:$value")
                fragment.requireView().findViewById<View>(R.id.cl_container_gifts).visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.tv_level_limit_countdown).visibility = View.GONE
                fragment.requireView().findViewById<View>(R.id.iv_level_limit_tip).visibility = View.VISIBLE
                if (text != null) {
                    fragment.requireView().findViewById<TextView>(R.id.tv_level_limit_text).text = text
                }
                // setOnClickListener replaces any earlier listener, so repeated level 2 emissions
                // do not stack handlers.
                fragment.requireView().findViewById<View>(R.id.iv_level_limit_tip).setOnClickListener { fragment.onTimeLimitTipClick() }
            } else {
                // 其他类型隐藏
                fragment.requireView().findViewById<View>(R.id.cl_container_gifts).visibility = View.GONE
            }
        } else {
            // A null info hides only the gifts container. The countdown, tip icon and text views
            // keep whatever state they had.
            fragment.requireView().findViewById<View>(R.id.cl_container_gifts).visibility = View.GONE
        }

    }


}
