/*
 * Bridges a protocol launch to a suspended coroutine by resuming it with a Result.
 */
package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import tv.athena.klog.api.KLog
import tv.athena.live.streambase.services.base.LaunchFailure
import tv.athena.live.streambase.services.core.Unpack

class PbLaunchCallback(
    val pbreq: String,
    val continuation: CancellableContinuation<Result<Any?>>
) :
    RevenueContext() {
    override fun onLaunchSuccess(opid: Int, seqNo: Int, res: Unpack) {
        KLog.i("PbService", "$pbreq onLaunchSuccess. opId:$opid, responseNumber:$seqNo")
        // On success the result holds the unpacked response as an array.
        continuation.resume(Result.success(res.toArray()))
    }

    override fun onLaunchFailed(failure: LaunchFailure, msg: String) {
        KLog.i("PbService", "$pbreq onLaunchFailed: failure=$failure, msg=$msg")
        // The failure message becomes the message of a plain Throwable; the failure object itself
        // is only logged.
        continuation.resume(Result.failure(Throwable(msg)))
    }
}
