/*
 * Shows or hides the emoji effect container and its tip from a stream of nullable effects. A
 * non-null effect passes its id and tip to showEmojiTip and then shows the container. Null hides
 * the container and clears the tip.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import tv.athena.live.beauty.R
import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import unnamed.EmojiEffect
import tv.athena.live.beauty.ui.newui.utils.hide
import tv.athena.live.beauty.ui.newui.utils.show

internal class EmojiEffectCollector(private val fragment: EmojiEffectViewPageDialogFragment) :
    FlowCollector<EmojiEffect?> {
    override suspend fun emit(value: EmojiEffect?) {
        value?.run {
            // The last argument is true only when the tip text is non-empty, so an effect with an
            // empty tip still passes its id but with a false flag.
            EmojiEffectViewPageDialogFragment.showEmojiTip(
                fragment, id, tip, tip.isNotEmpty()
            )
            fragment.requireView().findViewById<View>(R.id.cl_emoji_effect_container).show()
        } ?: kotlin.run {
            fragment.requireView().findViewById<View>(R.id.cl_emoji_effect_container).hide()
            // Null means there is no current effect, so the tip call gets a null id, empty text
            // and a false flag.
            EmojiEffectViewPageDialogFragment.showEmojiTip(fragment, null, "", false)
        }
    }


}
