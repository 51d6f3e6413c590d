/*
 * Watches video-session snapshots for one framework session and may schedule a recovery check on
 * the preview controller's executor. This happens only when a Camera2 source failed for a
 * retryable reason and the session is in error or is stopping or stopped. The check is also
 * scheduled only if the controller's recovery target still belongs to this same session object.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.video.api.VideoSessionState
import kotlinx.coroutines.flow.FlowCollector
import unnamed.DelayedRunnable
import unnamed.VideoSource
import unnamed.VideoSessionSnapshot

internal class CameraRecoveryCollector(
    private val controller: AppCameraController,
    private val session: CameraFrameworkSession
) : FlowCollector<VideoSessionSnapshot> {

    override suspend fun emit(value: VideoSessionSnapshot) {
        val snapshot = value
        if (snapshot.failedSource !is VideoSource.Camera2Source) return
        if (snapshot.lastFailureReason !in AppCameraController.RETRYABLE_FAILURES) return
        if (snapshot.sessionState !in setOf(
                VideoSessionState.ERROR,
                VideoSessionState.STOPPING,
                VideoSessionState.STOPPED
            )
        ) return
        val target = synchronized(controller.lock) {
            // The comparison is by identity, so a target recorded for any other session object
            // causes the snapshot to be dropped.
            controller.previewRecoveryTarget?.takeIf { it.session === session }
        } ?: return
        val preview = controller.previewController
        synchronized(preview) {
            // Posted with a zero delay while holding the preview controller's monitor.
            // StateMatchCheck receives the controller, session, target and snapshot captured here.
            preview.executor.execute(
                DelayedRunnable(
                    0,
                    preview,
                    StateMatchCheck(
                        controller,
                        session,
                        target,
                        snapshot
                    )
                )
            )
        }
    }
}
