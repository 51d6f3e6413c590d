/*
 * Returns a popup-dismiss callback that, when the fragment's store provides a tips controller,
 * stores a true flag in that controller's tip preferences.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import android.widget.PopupWindow
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectBubbleTipsManage
import tv.athena.live.beauty.utils.LogWrapper

internal fun recordSwitchBubbleTipsFinish(fragment: BeautyEffectViewPageFragment): (PopupWindow) -> Unit =
    {
        val manage: EffectBubbleTipsManage? = fragment.beautyParams?.store?.getEffectTipsController()
        if (manage != null) {
            LogWrapper.debug("EffectBubbleTipsManage", "[recordSwitchBubbleTipsFinish]")
            // The PopupWindow argument is unused, apply() writes asynchronously, and nothing
            // happens if beautyParams, store or the controller is null.
            manage.getTipsPreferences().edit().putBoolean("show_beauty_tips_811", true).apply()
        }
    }
