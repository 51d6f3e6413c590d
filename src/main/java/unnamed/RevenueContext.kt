/*
 * Receives the outcome of one service request launched through BaseService: the unpacked response
 * on success, or why it failed. Both do nothing unless overridden.
 */
package unnamed

import tv.athena.live.streambase.services.base.LaunchFailure
import tv.athena.live.streambase.services.core.Unpack

abstract class RevenueContext {
    open fun onLaunchSuccess(opid: Int, seqNo: Int, res: Unpack) {}

    open fun onLaunchFailed(failure: LaunchFailure, msg: String) {}

    /** The launch and timeout tasks report failures under this name. */
    fun onFailure(failure: LaunchFailure, msg: String) = onLaunchFailed(failure, msg)
}
