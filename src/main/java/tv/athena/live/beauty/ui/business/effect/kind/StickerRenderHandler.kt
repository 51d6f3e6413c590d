/*
 * Handles messages on the given looper that move a text sticker. The handler refreshes the item's
 * position, capture size and orientation, serializes an AudienceStickerInfo to JSON, and launches
 * delayChangeStickerPos in the repository's scope.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import android.os.Handler
import android.os.Looper
import android.os.Message

import kotlinx.coroutines.launch

import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview.AudienceStickerInfo

import unnamed.BeautyLog
import unnamed.StickerItem

internal class StickerRenderHandler(
    private val renderRepository: StickerRenderRepository,
    looper: Looper
) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)

        (msg.obj as? StickerItem.TextSticker)?.let { textSticker ->
            BeautyLog.logInfo("StickerRenderRepository", "delayChangeStickerPos: $textSticker")
            // A message whose obj is not a TextSticker, or a TextSticker without an item, is
            // ignored.
            val stickerItem = textSticker.textStickerItem ?: run {
                BeautyLog.logWarn("StickerRenderRepository", "delayChangeStickerPos: ignore, textStickerItem is null")
                return@let
            }
            stickerItem.apply {
                // A null x or y from the location keeps the item's current coordinate.
                x = textSticker.getLocation().x ?: x
                y = textSticker.getLocation().y ?: y
                captureW = renderRepository.getCaptureWidth()
                captureH = renderRepository.getCaptureHeight()
                isVertical = !getCommonSingleService().isLandscape()
            }
            val isVertical = stickerItem.isVertical
            val auditId: String = textSticker.getAuditId()
            val stickerText = textSticker.stickerText
            val stickerInfo: String = AudienceStickerInfo().apply {
                x = stickerItem.x
                y = stickerItem.y
                // The width and height occupied by the view take precedence over the item's own
                // size.
                w = textSticker.getLocation().viewWidthOccupy ?: stickerItem.width
                h = textSticker.getLocation().viewHeightOccupy ?: stickerItem.height
                url = stickerItem.imgServerUrl
                capture_w = stickerItem.captureW
                capture_h = stickerItem.captureH
            }.toJson()
            // Values are captured before launch, so the coroutine works on this moment's snapshot.
            renderRepository.scope.launch {
                delayChangeStickerPos(renderRepository, auditId, stickerText, stickerInfo, isVertical)
            }
        }
    }
}
