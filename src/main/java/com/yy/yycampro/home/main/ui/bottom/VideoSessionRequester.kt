/*
 * Sends the video format panel's requests. requestAction starts one config update and returns its
 * result future; captureFormat reads the format the camera actually captures. pendingRequest holds
 * the request in flight and is guarded by this object's monitor.
 */
package com.yy.yycampro.home.main.ui.bottom

import java.util.concurrent.CompletableFuture
import unnamed.CameraCaptureFormat

class VideoSessionRequester(
    val requestAction: (VideoResolution, VideoFPS) -> CompletableFuture<Int?>,
    val captureFormat: () -> CameraCaptureFormat?
) {
    var pendingRequest: CompletableFuture<Int?>? = null
}
