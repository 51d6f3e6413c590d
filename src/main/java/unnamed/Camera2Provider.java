/*
 * Implements CameraX's CameraFactory.Provider by building a new Camera2CameraFactory on each call.
 * The context, thread config, selector, timeout, CameraX config and stream-spec calculator are
 * passed through unchanged.
 */
package unnamed;

import android.content.Context;

import androidx.camera.camera2.internal.Camera2CameraFactory;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.InitializationException;
import androidx.camera.core.impl.CameraFactory;
import androidx.camera.core.impl.CameraThreadConfig;
import androidx.camera.core.internal.StreamSpecsCalculator;

public final class Camera2Provider implements CameraFactory.Provider {
    @Override
    public final CameraFactory newInstance(Context context, CameraThreadConfig cameraThreadConfig, CameraSelector cameraSelector, long timeoutMillis, CameraXConfig cameraXConfig, StreamSpecsCalculator streamSpecsCalculator) throws InitializationException {
        return new Camera2CameraFactory(context, cameraThreadConfig, cameraSelector, timeoutMillis, cameraXConfig, streamSpecsCalculator);
    }
}
