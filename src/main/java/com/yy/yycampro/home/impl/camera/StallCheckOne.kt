/*
 * Function object that, when invoked, passes the completion future, startedNs, root and scheduler
 * it was built with to AppThunderCameraRoot.reportStall.
 */
package com.yy.yycampro.home.impl.camera

import java.util.concurrent.CompletableFuture
import unnamed.ThunderCameraSwitchScheduler

internal class StallCheckOne(
    private val completion: CompletableFuture<Unit>,
    private val startedNs: Long,
    private val root: AppThunderCameraRoot,
    private val scheduler: ThunderCameraSwitchScheduler
) : () -> Unit {
    override fun invoke() {
        AppThunderCameraRoot.reportStall(completion, startedNs, root, scheduler)
    }
}
