/*
 * The view side of a camera preview binding: it takes the session config, registers the surface
 * callbacks of one binding and describes its surface.
 */
package unnamed

import com.yy.yycampro.camera.impl.capture.CameraPreviewSnapshot
import com.yy.yycampro.camera.impl.capture.SurfaceBindingArgs
import com.yy.yycampro.camera.impl.capture.SurfaceListenerBinding

internal interface PreviewSurfaceHost {
    fun applyConfig(config: VideoSessionConfig, previewOutputEnabled: Boolean, mirrorEnabled: Boolean)

    fun bindSurface(callbacks: SurfaceBindingArgs): SurfaceListenerBinding

    fun snapshot(config: VideoSessionConfig): CameraPreviewSnapshot
}
