/*
 * Video output that declines every surface request, telling the camera that no surface will ever
 * be provided for it.
 */
package unnamed;

import androidx.camera.core.SurfaceRequest;
import androidx.camera.video.VideoOutput;

public final class NoSurfaceOutput implements VideoOutput {
    @Override
    public final void onSurfaceRequested(SurfaceRequest surfaceRequest) {
        surfaceRequest.willNotProvideSurface();
    }
}
