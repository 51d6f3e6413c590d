/*
 * Resumes the audit status query with the parsed reply; a failed request or an unparsable reply
 * gives a result with code -1.
 */
package unnamed

import kotlin.coroutines.resume
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.data.ImageContentAuditRepo.AuditQueryResult
import tv.athena.live.beauty.utils.ContinuationCallback

internal class AuditQueryCallback(
    private val holder: ContinuationCallback<AuditQueryResult>,
) : IHttpCallback {

    override fun onFailed(errorCode: Int) {
        complete(AuditQueryResult(-1, "接口请求失败, errorCode=$errorCode"), null)
    }

    override fun onSuccess(response: String) {
        complete(GsonUtils2.parseObjectSafely(AuditQueryResult::class.java, response)
            ?: AuditQueryResult(-1, "json解析失败: $response"), response)
    }

    private fun complete(result: AuditQueryResult, oriJson: String?) {
        BeautyLog.logInfo("ImageContentAuditRepo", "queryAuditStatus: result=$result, oriJson=$oriJson")
        holder.continuation?.resume(result)
    }
}
