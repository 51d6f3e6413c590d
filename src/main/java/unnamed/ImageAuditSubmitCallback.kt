/*
 * Bridges an HTTP callback to a suspended caller. A request failure or unparsable JSON becomes a
 * result with code -1 and a message; otherwise the parsed JSON is the result. Either way the
 * outcome is logged and resumes the held continuation.
 */
package unnamed

import kotlin.coroutines.resume
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.data.ImageContentAuditRepo.AuditSubmitResult
import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.beauty.utils.GsonUtil

private const val TAG = "ImageContentAuditRepo"

/**
 * 图片内容审核提交接口的回调
 */
internal class ImageAuditSubmitCallback(
    private val holder: ContinuationCallback<AuditSubmitResult>,
) : IHttpCallback {

    override fun onFailed(errorCode: Int) {
        complete(
            AuditSubmitResult(-1, "接口请求失败, errorCode=${errorCode}"),
            null
        )
    }

    override fun onSuccess(json: String) {
        complete(
            result = GsonUtil.parseObject(AuditSubmitResult::class.java, json) as AuditSubmitResult? ?: AuditSubmitResult(-1, "json解析失败: $json"),
            oriJson = json,
        )
    }

    private fun complete(result: AuditSubmitResult, oriJson: String?) {
        BeautyLog.logInfo(TAG, "submitImage: result=$result, oriJson=$oriJson")
        // When the holder has no continuation, the result is only logged.
        holder.continuation?.resume(result)
    }
}
