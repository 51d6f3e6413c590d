/*
 * Shows a toast for a camera controller, but only while the adapter captured at construction is
 * still the controller's current adapter, so a task posted for a replaced adapter does nothing.
 * Unforced runs are rate-limited through the controller's lastToastTime, which every task for that
 * controller reads and updates.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;
import android.widget.Toast;

import com.yy.yycampro.home.impl.camera.AppCameraController;
import com.yy.yycampro.home.impl.camera.LegacyThunderCameraAdapter;

public final class CameraToastTask implements Runnable {
    public final AppCameraController camera;

    public final LegacyThunderCameraAdapter adapter;

    /**
     * When true the interval check is skipped, but lastToastTime is still updated, so a forced
     * toast also restarts the wait for later unforced tasks.
     */
    public final boolean force;

    public CameraToastTask(AppCameraController appCameraController, LegacyThunderCameraAdapter legacyThunderCameraAdapter, boolean force) {
        this.camera = appCameraController;
        this.adapter = legacyThunderCameraAdapter;
        this.force = force;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AppCameraController appCameraController = this.camera;
        if (appCameraController.currentAdapter != this.adapter) {
            return;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Unless forced, show the toast at most once every 5 seconds
        if (this.force || appCameraController.lastToastTime == null || elapsedRealtime - ((Number) appCameraController.lastToastTime).longValue() >= 5000) {
            // Recorded before the context check, so a run with a null context still uses up the
            // interval; elapsedRealtime keeps counting across wall-clock changes.
            appCameraController.lastToastTime = Long.valueOf(elapsedRealtime);
            Context context = appCameraController.context;
            if (context != null) {
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(context, 2131886163, 1).show();
            }
        }
    }
}
