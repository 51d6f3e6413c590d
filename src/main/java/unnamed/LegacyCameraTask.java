/*
 * Deferred call that asks an AppCameraController to check a recovery target for a legacy camera
 * adapter and session at a given timestamp. It returns the controller's int result boxed as an
 * Integer. Both mode branches do exactly the same work, so mode only selects a branch.
 */
package unnamed;

import com.yy.yycampro.home.impl.camera.AppCameraController;
import com.yy.yycampro.home.impl.camera.CameraFrameworkSession;
import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter;

import kotlin.jvm.functions.Function0;

public final class LegacyCameraTask implements Function0 {
    public final int mode;
    public final AppCameraController camera;
    public final LegacyThunderCameraAdapter adapter;
    public final CameraFrameworkSession listener;
    /**
     * Passed unchanged to checkRecoveryTarget.
     */
    public final long timestamp;

    public LegacyCameraTask(AppCameraController appCameraController, LegacyThunderCameraAdapter legacyThunderCameraAdapter, CameraFrameworkSession cameraFrameworkSession, long j, int i) {
        this.mode = i;
        this.camera = appCameraController;
        this.adapter = legacyThunderCameraAdapter;
        this.listener = cameraFrameworkSession;
        this.timestamp = j;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int checkRecoveryTarget;
        int checkRecoveryTarget2;
        switch (this.mode) {
            case 0:
                AppCameraController appCameraController = this.camera;
                LegacyThunderCameraAdapter legacyThunderCameraAdapter = this.adapter;
                CameraFrameworkSession cameraFrameworkSession = this.listener;
                long j = this.timestamp;
                // Running the check while holding the controller's lock serializes it with any
                // other code that synchronizes on the same lock. The result is read inside the
                // block and boxed after the lock is released.
                synchronized (appCameraController.lock) {
                    checkRecoveryTarget2 = appCameraController.checkRecoveryTarget(legacyThunderCameraAdapter, cameraFrameworkSession, j);
                }
                return Integer.valueOf(checkRecoveryTarget2);
            default:
                AppCameraController appCameraController2 = this.camera;
                LegacyThunderCameraAdapter legacyThunderCameraAdapter2 = this.adapter;
                CameraFrameworkSession cameraFrameworkSession2 = this.listener;
                long j2 = this.timestamp;
                synchronized (appCameraController2.lock) {
                    checkRecoveryTarget = appCameraController2.checkRecoveryTarget(legacyThunderCameraAdapter2, cameraFrameworkSession2, j2);
                }
                return Integer.valueOf(checkRecoveryTarget);
        }
    }
}
