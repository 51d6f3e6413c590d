/*
 * Pairs an outline color string with a text color string and carries a mutable default flag.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor

import androidx.annotation.Keep

@Keep
data class StickerTextColor(
    val outline: String,
    val textColor: String,
) {
    var isDefault = false
}
