package tv.athena.live.beauty.ui.newui.effect.emoji

import kotlinx.android.synthetic.main.bui_fragment_emoji_effect_view_page.*
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.R

internal class ToggleStateCollector(private val fragment: EmojiEffectViewPageDialogFragment) :
    FlowCollector<Boolean?> {

    override suspend fun emit(value: Boolean?) {
        // A null state leaves the icon and label unchanged; true shows the close icon with the
        // close-effect label.
        value?.run {
            fragment.iv_emoji_switch.setImageResource(
                if (this) R.drawable.icon_emoji_close else R.drawable.icon_emoji_open
            )
            fragment.tv_emoji_switch.text = if (this) {
                fragment.getString(R.string.close_effect)
            } else fragment.getString(R.string.opened_effect)
        }
    }
}
