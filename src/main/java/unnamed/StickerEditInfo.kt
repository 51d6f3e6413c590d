package unnamed

import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.repo.history.impl.TextStickerItem
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor

/**
 * 用于在贴纸点击编辑时的参数信息
 *
 * @param textStickerId 点击的贴纸id
 * @param textContent 文字内容
 * @param textColorInfo 文字颜色信息
 * @param imageUrl 文字样式url
 * @param editResult 编辑结果，不提供初始赋值
 * @param textProperty 文字属性
 * @param historyLocation 历史栈操作保留位置信息
 *
 * */
data class StickerEditInfo(
    val textStickerId: String?,
    var textContent: String,
    var textColorInfo: StickerTextColor?,
    val imageUrl: String?,
    var editResult: TextStickerItem? = null,
    val textProperty: TextProperty,
    val historyLocation: StickerLocation? = null
)
