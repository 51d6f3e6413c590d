/*
 * Runs on the emoji dialog's tab strip to show, at most once, a bubble tip anchored on the first
 * tab whose group type is "Atmosphere". It shows only when render effects are off, the beauty mode
 * is not Default, and neither an in-memory flag nor a stored preference records an earlier
 * showing. After showing, it sets both flags so later runs stop early.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.content.res.Configuration

import tv.athena.live.beauty.R
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout

import unnamed.ArrowBubblePopup
import unnamed.BeautyLog
import unnamed.EmojiTipFlags
import unnamed.ResourceUtils
import unnamed.SharedPrefsUtils

class AtmosphereTipRunnable(
    private val fragment: EmojiEffectViewPageDialogFragment,
    private val effectGroups: List<EffectGroup>
) : Runnable {
    override fun run() {
        // If the fragment's view is gone, the tab layout is null and the run does nothing.
        val tabLayout = fragment.view?.findViewById<LiveTempTabLayout>(R.id.tabLayout)

        if (tabLayout != null) {
            val atmosphereIndex = effectGroups.indexOfFirst { it.effectGroupType == "Atmosphere" }
            BeautyLog.logInfo("EmojiEffectViewPageDialogFragment", "[emojiListFlow] atmosphereIndex:$atmosphereIndex")

            if (atmosphereIndex != -1) {
                // Tab children are indexed in the same order as effectGroups. An index beyond the
                // children yields null and no tip.
                val tabView = tabLayout.tabContainer.getChildAt(atmosphereIndex)
                if (tabView != null) {
                    // 显示 tip 弹窗
                    fragment.dataHolder?.also {
                        val context = tabLayout.context
                        val config = it.config
                        val beautyMode = config.beautyMode
                        val renderEffectEnable = config.renderEffectEnable
                        val shouldShow = !renderEffectEnable && beautyMode != BeautyMode.Default && !EmojiTipFlags.enabled &&
                                !SharedPrefsUtils.getDefaultPreferences().getBoolean("show_emoji_merge_tip2", false)
                        if (!shouldShow) return

                        val bubblePopup = ArrowBubblePopup(context)
                        bubblePopup.setBubbleText(ResourceUtils.getString(R.string.ar_paster_privacy_tips))

                        // In landscape the arrow points up from the tab; in portrait it points
                        // down.
                        if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            bubblePopup.showAnchored(tabView, 0, ArrowDirection.TOP)
                        } else {
                            bubblePopup.showAnchored(tabView, 0, ArrowDirection.BOTTOM)
                        }

                        // commit writes the preference synchronously before the in-memory flag is
                        // also set.
                        SharedPrefsUtils.getDefaultPreferences().edit()
                            .putBoolean("show_emoji_merge_tip2", true).commit()
                        EmojiTipFlags.enabled = true

                    }
                }
            }
        }
    }
}
