package tv.athena.live.beauty.ui.business.effect.repo

import android.graphics.Bitmap

/**
 * A rendered snapshot of a sticker before upload: its bitmap, where it sits in the edit area and
 * how big it is, and for stroked text stickers their colours.
 */
class Info {
    var bitmap: Bitmap? = null
    var posX: Float = 0f
    var posY: Float = 0f
    var sizeW: Int = 0
    var sizeH: Int = 0
    var isStrokeSticker: Boolean = false
    var textColor: String? = null
    var outlineColor: String? = null

    override fun toString(): String =
        "Info(bitmap=${bitmap?.width}x${bitmap?.height}, posX=$posX, posY=$posY, sizeW=$sizeW, sizeH=$sizeH, " +
            "isStrokeSticker=$isStrokeSticker, textColor=$textColor, outlineColor=$outlineColor)"
}
