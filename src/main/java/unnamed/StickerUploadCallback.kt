/*
 * Finishes a text-sticker upload. On success it writes the server URL and pixel geometry into the
 * sticker item. It converts that geometry into ratios of the container, centring the sticker when
 * there is no saved position, and builds the audience JSON. It then resumes the waiting coroutine
 * with a successful request payload.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.ui.business.effect.repo.Info
import tv.athena.live.beauty.ui.business.effect.repo.StickerContentAuditRepo
import tv.athena.live.beauty.ui.business.effect.repo.StickerTextReqInfo
import tv.athena.live.beauty.ui.business.effect.repo.history.impl.TextStickerItem
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview.AudienceStickerInfo

/**
 * 贴纸上传回调，上传成功后填充贴纸信息并构造审核请求结果。
 *
 * @property stickerItem 贴纸数据项
 * @property info 贴纸信息（用于计算坐标）
 * @property repo 审核仓库（用于获取容器尺寸）
 * @property request 编辑请求信息
 * @property continuation 协程 continuation，回调后恢复
 */
internal class StickerUploadCallback(
    private val stickerItem: TextStickerItem,
    private val info: Info,
    private val repo: StickerContentAuditRepo,
    private val request: StickerEditInfo,
    private val continuation: CancellableContinuation<ApiResult<StickerTextReqInfo>>
) : UploadCallbackBase() {
    /**
     * Stroke stickers take their size from info.sizeW and info.sizeH. Other stickers take it from
     * the bitmap, falling back to 0 when there is none. Both use the same position.
     */
    override fun onUploadSuccess(imgServerUrl: String) {
        logInfo("StickerContentAuditRepo", "upload success url=$imgServerUrl")
        stickerItem.apply {
            this.imgServerUrl = imgServerUrl
            if (info.isStrokeSticker) {
                this.viewWidth = info.sizeW
                this.viewHeight = info.sizeH
                this.viewX = info.posX.toInt()
                this.viewY = info.posY.toInt()
            } else {
                this.viewWidth = info.bitmap?.width ?: 0
                this.viewHeight = info.bitmap?.height ?: 0
                this.viewX = info.posX.toInt()
                this.viewY = info.posY.toInt()
            }
        }
        val renderRepo = repo.env
        val location = request.historyLocation
        val captureH: Int
        val captureW: Int
        // From here on, `info` refers to this local AudienceStickerInfo and no longer to the
        // constructor's Info.
        val info = AudienceStickerInfo()
        // Vertical stickers use the capture height and width as they are, falling back to screen
        // height and display width. Otherwise the two are swapped, so captureH takes the width and
        // captureW takes the height.
        if (stickerItem.isVertical) {
            captureH = renderRepo.beautyContext.store.captureConfig().captureSize?.height
                    ?: ScreenUtils.getScreenHeight()
            captureW = renderRepo.beautyContext.store.captureConfig().captureSize?.width
                    ?: DialogUtils.getDisplayMetrics().widthPixels
        } else {
            captureH = renderRepo.beautyContext.store.captureConfig().captureSize?.width
                    ?: DialogUtils.getDisplayMetrics().widthPixels
            captureW = renderRepo.beautyContext.store.captureConfig().captureSize?.height
                    ?: ScreenUtils.getScreenHeight()
        }
        info.capture_w = captureW
        info.capture_h = captureH
        info.url = stickerItem.imgServerUrl
        val sizePair = repo.getContainerSize()
        val containerW = sizePair.first
        val containerH = sizePair.second
        // Sizes become fractions of the container. For example, a 200-pixel-wide view in a
        // 1000-pixel container gives w = 0.2.
        info.w = stickerItem.viewWidth * 1F / containerW
        info.h = stickerItem.viewHeight * 1F / containerH

        // 没有历史位置时居中
        info.x = location?.x ?: ((containerW / 2F - stickerItem.viewWidth / 2) / containerW)
        info.y = location?.y ?: ((containerH / 2F - stickerItem.viewHeight / 2) / containerH)
        // Keeps the sticker's bottom edge inside the container. For example, y = 0.9 with h = 0.2
        // is moved to y = 0.8.
        if (info.y + info.h > 1F) {
            info.y = 1 - info.h
        }
        logInfo(
            "StickerContentAuditRepo",
            "tranCurStickerInfoToJson: $info, containerW=$containerW, " +
                    "containerH=$containerH, viewW=${stickerItem.viewWidth}, viewH=${stickerItem.viewHeight}"
        )

        // Copies the final ratios back to the item. A saved location still wins over the clamped y
        // here.
        stickerItem.apply {
            this.width = info.w
            this.height = info.h
            this.x = location?.x ?: info.x
            this.y = location?.y ?: info.y
            this.captureW = info.capture_w
            this.captureH = info.capture_h
        }
        val stickerInfo = info.toJson()
        val msg = StickerTextReqInfo(request.textContent, stickerInfo)
        // Resumes only with success; this callback never produces an error result.
        continuation.apply {
            resumeWith(Result.success(ApiResult.Success(msg)))
        }
    }
}
