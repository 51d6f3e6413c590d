/*
 * Resumes the audit switch query with whether audit is open; a failed request or a reply without
 * auditOpen counts as closed.
 */
package unnamed

import kotlin.coroutines.resume
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.data.ImageContentAuditRepo.AuditSwitchResult
import tv.athena.live.beauty.utils.ContinuationCallback

internal class AuditSwitchCallback(
    private val holder: ContinuationCallback<Boolean>,
) : IHttpCallback {

    override fun onFailed(errorCode: Int) {
        BeautyLog.logInfo("ImageContentAuditRepo", "queryAuditSwitch: failed, errorCode=$errorCode")
        holder.continuation?.resume(false)
    }

    override fun onSuccess(response: String) {
        val result = GsonUtils2.parseObjectSafely(AuditSwitchResult::class.java, response)
        BeautyLog.logInfo("ImageContentAuditRepo", "queryAuditSwitch: result=$result")
        holder.continuation?.resume(result?.code == 0 && result.data?.auditOpen == true)
    }
}
