/*
 * Sets the emoji switch icon and label from a nullable toggle state, and a null value leaves both
 * unchanged.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.widget.TextView
import android.widget.ImageView
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.R

internal class ToggleStateCollector(private val fragment: EmojiEffectViewPageDialogFragment) :
    FlowCollector<Boolean?> {

    override suspend fun emit(value: Boolean?) {
        value?.run {
            // True selects icon_emoji_close and close_effect, and false selects icon_emoji_open
            // and opened_effect. Both views are updated in the same emission.
            fragment.requireView().findViewById<ImageView>(R.id.iv_emoji_switch).setImageResource(
                if (this) R.drawable.icon_emoji_close else R.drawable.icon_emoji_open
            )
            fragment.requireView().findViewById<TextView>(R.id.tv_emoji_switch).text = if (this) {
                fragment.getString(R.string.close_effect)
            } else fragment.getString(R.string.opened_effect)
        }
    }
}
