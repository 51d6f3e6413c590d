package tv.athena.live.beauty.ui.newui.effect.emoji

import kotlinx.android.synthetic.main.bui_fragment_emoji_effect_view_page.*
import kotlinx.coroutines.flow.FlowCollector
import unnamed.EmojiEffect
import tv.athena.live.beauty.ui.newui.utils.hide
import tv.athena.live.beauty.ui.newui.utils.show

/**
 * A null effect hides the container and clears the tip with no id, empty text and false; otherwise
 * the tip shows only when non-empty.
 */
internal class EmojiEffectCollector(private val fragment: EmojiEffectViewPageDialogFragment) :
    FlowCollector<EmojiEffect?> {
    override suspend fun emit(value: EmojiEffect?) {
        value?.run {
            EmojiEffectViewPageDialogFragment.showEmojiTip(
                fragment, id, tip, tip.isNotEmpty()
            )
            fragment.cl_emoji_effect_container.show()
        } ?: kotlin.run {
            fragment.cl_emoji_effect_container.hide()
            EmojiEffectViewPageDialogFragment.showEmojiTip(fragment, null, "", false)
        }
    }


}
