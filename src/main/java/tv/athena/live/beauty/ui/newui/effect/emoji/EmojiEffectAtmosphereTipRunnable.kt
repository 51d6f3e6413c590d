/*
 * Shows a one-time text bubble tip next to the atmosphere tab and is meant to be posted as a
 * Runnable. It finds the tab layout in the fragment's view, locates the first group whose type is
 * "Atmosphere", and anchors the tip to the tab child at that same index. The tip appears only when
 * render effects are disabled, the mode is not BDGASSIST, and neither the in-memory flag nor the
 * stored preference records an earlier showing. After showing, both the flag and the preference
 * are set.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.content.res.Configuration
import tv.athena.live.beauty.R
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.ui.newui.effect.widget.TextBubblePopupWindow
import tv.athena.live.beauty.ui.newui.utils.EffectComponentTip
import tv.athena.live.beauty.utils.SafeContextWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import com.yy.yycampro.home.main.beauty.user.BeautyLogger

internal class EmojiEffectAtmosphereTipRunnable(
    private val fragment: EmojiEffectViewPageDialogFragment,
    private val groups: List<EffectGroup>
) : Runnable {
    override fun run() {
        // Returns quietly if the fragment has no view yet or the view has no tab_layout.
        val tempTabLayout = fragment.view?.findViewById<LiveTempTabLayout>(R.id.tab_layout) ?: return
        val atmosphereIndex = groups.indexOfFirst {
            it.effectGroupType == "Atmosphere"
        }
        BeautyLogger.infoWithIndex(atmosphereIndex, "[emojiListFlow] atmosphereIndex:", "EmojiEffectViewPageDialogFragment")
        if (atmosphereIndex != -1) {
            // This assumes the tab order matches the group order; getChildAt returns null for an
            // index past the child count, and the next check handles that.
            val targetView = tempTabLayout.tabContainer.getChildAt(atmosphereIndex)
            if (targetView != null) {
                val componentContext = fragment.componentContext ?: return
                val config = componentContext.config
                val context = tempTabLayout.context
                val beautyMode = config.beautyMode
                val renderEffectEnable = config.renderEffectEnable
                // 合成提示只显示一次
                if (
                    renderEffectEnable.not() &&
                    beautyMode != BeautyMode.BDGASSIST &&
                    EffectComponentTip.tipShown.not() &&
                    getDefaultSharedPreferences().getBoolean("show_emoji_merge_tip2", false).not()
                ) {
                    val tipPopupWindow = TextBubblePopupWindow(context, null, null, 14)
                    val tipText = SafeContextWrapper.getString2(R.string.bty_tip_animation_merge)
                    tipPopupWindow.setText(tipText)
                    // In landscape the arrow points up from below the tab; in portrait it points
                    // down.
                    if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        tipPopupWindow.showAt(targetView, 0, ArrowDirection.TOP)
                    } else {
                        tipPopupWindow.showAt(targetView, 0, ArrowDirection.BOTTOM)
                    }
                    // commit writes synchronously, so the flag is stored before run returns;
                    // together with tipShown, it keeps the tip from showing again in this process
                    // or after a restart.
                    getDefaultSharedPreferences().edit().putBoolean("show_emoji_merge_tip2", true)
                        .commit()
                    EffectComponentTip.tipShown = true
                }
            }
        }
    }
}
