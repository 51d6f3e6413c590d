/*
 * Supplies CameraX with its use-case configuration factory: Camera2Config's Camera2UseCaseConfigFactory
 * for the given context.
 */
package unnamed;

import android.content.Context;

import androidx.camera.camera2.internal.Camera2UseCaseConfigFactory;
import androidx.camera.core.impl.UseCaseConfigFactory;

public final class CameraConfigProvider implements UseCaseConfigFactory.Provider {

    @Override
    public final UseCaseConfigFactory newInstance(Context context) {
        return new Camera2UseCaseConfigFactory(context);
    }
}
