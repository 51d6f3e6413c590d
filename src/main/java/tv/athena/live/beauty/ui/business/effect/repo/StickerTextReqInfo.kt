package tv.athena.live.beauty.ui.business.effect.repo

import androidx.annotation.Keep

/**
 * 贴纸文字面板数据参数
 */
@Keep
data class StickerTextReqInfo(
    val text:String,
    val json:String
)
