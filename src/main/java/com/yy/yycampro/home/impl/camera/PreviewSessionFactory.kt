/*
 * Source of per-view preview sessions for LegacyThunderCameraAdapter. When the adapter has one,
 * each bound view gets its own ReleasableSession (a failure is returned as CameraResult.Failure),
 * and new preview views come from here instead of the camera.
 */
package com.yy.yycampro.home.impl.camera

import android.content.Context
import android.view.View
import unnamed.CameraResult
import unnamed.ReleasableSession

interface PreviewSessionFactory {
    fun createSession(view: View): CameraResult<ReleasableSession>

    fun createPreviewView(context: Context): View
}
