/*
 * Carries a sticker's position, size, capture dimensions and url, and serializes itself to JSON
 * through the shared Gson instance. toJson returns an empty string when that instance is null or
 * when serialization throws. It logs the error only in the second case.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview

import androidx.annotation.Keep
import unnamed.BeautyLog
import unnamed.GsonUtils2

/**
 * 贴纸信息
 */
@Keep
class AudienceStickerInfo {
    /**
     * 横坐标
     */
    var x = 0f

    /**
     * 纵坐标
     */
    var y = 0f

    /**
     * 高
     */
    var h = 0f

    /**
     * 宽
     */
    var w = 0f

    /**
     * 录屏，宽
     */
    var capture_w = 0f

    /**
     * 录屏，高
     */
    var capture_h = 0f

    /**
     * 贴纸地址
     */
    var url: String? = null

    fun toJson(): String {
        return try {
            GsonUtils2.mGson.toJson(this) ?: ""
        } catch (e: Exception) {
            BeautyLog.logError("AudienceStickerInfo", e.toString())
            ""
        }
    }

    override fun toString(): String {
        return "AudienceStickerInfo(x=$x, y=$y, h=$h, w=$w, capture_w=$capture_w, capture_h=$capture_h, url=${url})"
    }

}
