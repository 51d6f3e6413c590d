package tv.athena.live.beauty.core.tempdata.sticker

import androidx.annotation.Keep

/**
 * Outcome of a sticker text audit: whether the text may be used, the server status and its
 * message.
 */
@Keep
data class StickerAudioResult(val success: Boolean, val status: Long, val message: String)
