/*
 * Ends a live session by playing an ending video while the mic, video widgets and workspace audio
 * are muted and the overlay is hidden, then restores all of them. An existing dialog under the
 * same tag is reused, so repeated calls show only one.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp.newui

import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.HomeActivity
import tv.athena.klog.api.KLog
import unnamed.VideoSource
import unnamed.VideoSourceControl

internal suspend fun NewRtmpLiveFragment.endLiveWithPlayback(
    api: IThunderApi,
    control: VideoSourceControl,
    cameraSource: VideoSource.Camera2Source?
) {
    val progressDialog = (childFragmentManager.findFragmentByTag("EndingLiveDialog")
        as? EndingLiveDialog)
        ?: EndingLiveDialog().also { it.show(childFragmentManager, "EndingLiveDialog") }

    // These start empty so the restore calls in finally have nothing to undo if muting fails
    // before they are assigned.
    var mutedWidgets: Map<String, Float> = emptyMap()
    var mutedAudioVolumes: Map<Long, Int> = emptyMap()
    try {
        KLog.i(logTag, "ending video: temporarily mute mic before ending playback")
        api.setTemporaryMicMute(true)
        mutedWidgets = muteVideoWidgets()
        mutedAudioVolumes = (activity as? HomeActivity)?.workspaceView?.suspendAudioVolumes()
            ?: emptyMap()
        setOverlayHidden(true)
        playEndingVideo(control)
    } catch (e: Throwable) {
        // Ending playback is best-effort; a failure is logged and the cleanup below still runs.
        KLog.w(logTag, "ending video: play flow error", e)
    } finally {
        // This runs even after a playback error or cancellation. It stops the live, then restores
        // the camera, volumes and effects. The mic is unmuted last and scanning resumes.
        progressDialog.dismissAllowingStateLoss()
        onStopLiveClick()
        setOverlayHidden(false)
        restoreCameraSource(control, cameraSource)
        restoreVideoWidgetsVolume(mutedWidgets)
        (activity as? HomeActivity)?.workspaceView?.restoreAudioVolumes(mutedAudioVolumes)
        homeViewModel.displaySetController?.resumeDofIfWasEnabled()
        homeViewModel.displaySetManager?.resumeEffect()
        KLog.i(logTag, "ending video: unmute mic")
        api.setTemporaryMicMute(false)
        scanPaused = false
    }
}
