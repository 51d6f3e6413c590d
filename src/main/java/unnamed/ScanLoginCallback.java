/*
 * Kotlin callback for the scan-login screen. Kind 0 closes the activity, and any other kind
 * handles the camera permission result. A denied permission closes the screen. A granted one sets
 * cameraPending and starts the camera straight away only if the activity is already resumed.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

import com.yy.yycampro.person.main.person.ScanLoginActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScanLoginCallback implements Function1 {
    public final int kind;
    public final ScanLoginActivity activity;

    public ScanLoginCallback(ScanLoginActivity scanLoginActivity, int i) {
        this.kind = i;
        this.activity = scanLoginActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        int kind = this.kind;
        ScanLoginActivity activity = this.activity;
        switch (kind) {
            case 0: {
                // The request code is read but never used.
                int requestCode = 0;
                activity.finish();
                return Unit.INSTANCE;
            }
            default: {
                // obj must be a non-null Boolean; unboxing null throws NullPointerException.
                boolean granted = (Boolean) obj;
                int requestCode = 0;
                LogHelper.logFlag("checkCameraPermissions: granted=", "ScanLoginActivity", granted);
                Unit unit;
                if (!granted) {
                    activity.finish();
                    unit = Unit.INSTANCE;
                } else {
                    // The flag is set even when the camera is not started here because the
                    // activity is not yet resumed.
                    activity.setCameraPending(true);
                    if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        activity.startCameraFlow();
                    }
                    unit = Unit.INSTANCE;
                }
                return unit;
            }
        }
    }
}
