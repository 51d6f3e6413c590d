/*
 * Mirrors video session snapshots into the capture service's source, lifecycle and control state.
 * Snapshots from a session that is no longer current are ignored. While a stop is pending, active
 * states are also ignored so the lifecycle cannot flip back to running. Each newly running source
 * is committed once per epoch, `PreviewStarted` fires once, and terminal states mark the preview
 * stopped.
 */
package com.yy.yycampro.camera.impl

import com.yy.yycampro.camera.api.CameraCaptureState
import com.yy.yycampro.video.api.VideoSessionState
import com.yy.yycampro.video.pipeline.DefaultVideoSession
import kotlinx.coroutines.flow.FlowCollector
import unnamed.CameraControlState
import unnamed.VideoSessionSnapshot

internal class VideoStateCollector(
    private val shared: DefaultVideoSession,
    private val impl: CameraCaptureServiceImpl
) : FlowCollector<VideoSessionSnapshot> {
    override suspend fun emit(value: VideoSessionSnapshot) {
        if (impl.videoSession !== shared) return
        if (impl.captureStopCompletion != null && value.state in listOf(
                VideoSessionState.STARTING,
                VideoSessionState.SWITCHING,
                VideoSessionState.RUNNING
            )
        ) {
            return
        }
        impl._sourceState.value = value
        val sessionState = value.state
        val source = value.activeSource
        val epoch = value.sourceEpoch
        // For example, SWITCHING shows as STARTING, and any state not listed, such as STOPPED or
        // RELEASED, becomes STOPPED.
        impl._state.value = when (sessionState) {
            VideoSessionState.IDLE -> CameraCaptureState.IDLE
            VideoSessionState.STARTING, VideoSessionState.SWITCHING -> CameraCaptureState.STARTING
            VideoSessionState.RUNNING -> CameraCaptureState.RUNNING
            VideoSessionState.ERROR -> CameraCaptureState.ERROR
            else -> CameraCaptureState.STOPPED
        }
        // The epoch check commits a source once; a repeated RUNNING snapshot with the same epoch
        // changes nothing, while a new epoch re-reads the candidate by id.
        if (sessionState == VideoSessionState.RUNNING && epoch != impl.committedEpoch) {
            impl.committedEpoch = epoch
            impl.cameraSource = source?.let { impl.candidates[it.id] }
            impl.selectedSpec = source
            // An active source whose id is not among the candidates leaves `cameraSource` null, so
            // control state is reset to defaults.
            if (impl.cameraSource == null) impl._controlState.value = CameraControlState()
            if (!impl.previewStarted) {
                impl.previewStarted = true
                impl.dispatchPreviewEvent { it.onStartPreview() }
            }
        }
        // ERROR both sets the ERROR lifecycle state above and marks the preview stopped here.
        if (
            sessionState in listOf(
                VideoSessionState.STOPPED,
                VideoSessionState.RELEASED,
                VideoSessionState.ERROR
            )
        ) {
            impl.updatePreviewStopped()
        }
    }
}
