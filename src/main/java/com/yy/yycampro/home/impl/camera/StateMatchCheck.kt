/*
 * Supplies a predicate that tells whether a planned preview recovery still applies: the
 * controller's recovery target must be unchanged and current, and the renderer's snapshot must
 * still describe the same failed stop as expectedState.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.video.api.VideoSessionState
import unnamed.VideoSessionSnapshot

class StateMatchCheck(
    val controller: AppCameraController,
    val cameraHolder: CameraHolder,
    val attempt: AppCameraController.PreviewRecoveryTarget,
    val expectedState: VideoSessionSnapshot,
) : () -> Boolean {
    // 恢复目标未变且会话仍停在同一次失败的停止态时返回 true。
    override fun invoke(): Boolean {
        // Read under the controller lock so the target and the snapshot are consistent. Any change
        // to operationId, sourceEpoch, failedSource or lastFailureReason makes the result false.
        return synchronized(controller.lock) {
            val state = cameraHolder.capability.renderer().sourceState.value as VideoSessionSnapshot
            controller.previewRecoveryTarget === attempt &&
                    controller.isRecoveryTargetCurrent() &&
                    state.operationId == expectedState.operationId &&
                    state.sourceEpoch == expectedState.sourceEpoch &&
                    state.failedSource == expectedState.failedSource &&
                    state.lastFailureReason == expectedState.lastFailureReason &&
                    state.sessionState in setOf(
                VideoSessionState.ERROR,
                VideoSessionState.STOPPING,
                VideoSessionState.STOPPED,
            )
        }
    }
}
