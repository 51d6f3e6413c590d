/*
 * The publess "stickerEffectConfig" entry, the beauty SDK's sticker settings. Nothing reads a field
 * of it yet, so it holds none; an empty object stands for the default.
 */
package unnamed

import androidx.annotation.Keep

@Keep
class StickerEffectConfig {
    override fun toString(): String = "StickerEffectConfig()"
}
