/*
 * Bridges an upload listener to a suspended coroutine by resuming its continuation with the
 * uploaded image URL.
 */
package unnamed

import tv.athena.live.beauty.utils.ContinuationCallback
import kotlin.Result

/**
 * 上传图片回调（[ImageUploadListener]）。
 *
 * 在 [ImageUploadListener.onComplete] 中打印日志，并通过续体返回最终图片 URL。
 *
 * @property continuation 持有协程续体的 [ContinuationCallback]，用于以 suspend 方式等待上传结果
 */
class ImageUploadCallback(
    private val continuation: ContinuationCallback<String>,
) : ImageUploadListener() {
    /**
     * 图片上传完成
     * @param imageUrl 图片 URL
     */
    override fun onComplete(imageUrl: String) {
        BeautyLog.logInfo("MattingMineDataRepository", "uploadImage: onComplete, url=$imageUrl")
        // If the callback holds no continuation, the URL is only logged.
        continuation.continuation?.resumeWith(Result.success(imageUrl))
    }

}
