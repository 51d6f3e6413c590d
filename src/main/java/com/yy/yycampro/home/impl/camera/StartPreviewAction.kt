/*
 * Sets the preview scale mode and then starts the preview, throwing PreviewPreparationException as
 * soon as either returns a nonzero result code.
 */
package com.yy.yycampro.home.impl.camera

import com.yy.yycampro.camera.api.CameraPreviewScaleMode
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Ref
import unnamed.PreviewPolicy

class StartPreviewAction(
    val adapter: LegacyThunderCameraAdapter,
    val result: Ref.ObjectRef<Int>
) : Function0<Unit> {

    override fun invoke() {
        val cameraSource = adapter.cameraSource
        val previewScaleMode = CameraPreviewScaleMode.CENTER_CROP
        // FIT_CENTER is used only when PreviewPolicy prefers it, otherwise CENTER_CROP. A failure
        // here is thrown before result is written, so result keeps its earlier value.
        val configured =
            LegacyThunderCameraAdapter.getResultCode(
                cameraSource.setPreviewScaleMode(
                    if (PreviewPolicy.prefersFitCenter()) CameraPreviewScaleMode.FIT_CENTER else previewScaleMode
                )
            )
        if (configured != 0) {
            throw LegacyThunderCameraAdapter.PreviewPreparationException(configured)
        }
        // The start code is stored before the check, so the caller can read it even after the
        // exception.
        result.element = LegacyThunderCameraAdapter.getResultCode(cameraSource.startPreview())
        if (result.element != 0) {
            throw LegacyThunderCameraAdapter.PreviewPreparationException(result.element)
        }
    }
}
