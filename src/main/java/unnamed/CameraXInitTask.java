/*
 * Stores a CameraX instance, context, executor, attempt, completer and start time so that one of
 * two static CameraX calls can run later as a Runnable. The two constructors take the same six
 * values in different orders and set mode to 0 or 1. run forwards all six, in one fixed order, to
 * CameraX.a for mode 0 and to CameraX.c otherwise, so the constructor chosen decides which call
 * happens.
 */
package unnamed;

import android.content.Context;

import androidx.camera.core.CameraX;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.Executor;

public final class CameraXInitTask implements Runnable {
    public final int mode;
    public final CameraX cameraX;
    public final Context context;
    public final Executor executor;
    public final int attempt;
    public final CallbackToFutureAdapter.Completer completer;
    public final long startTime;

    public CameraXInitTask(CameraX cameraX, Context context, Executor executor, int attempt, CallbackToFutureAdapter.Completer completer, long startTime) {
        this.mode = 0;
        this.cameraX = cameraX;
        this.context = context;
        this.executor = executor;
        this.attempt = attempt;
        this.completer = completer;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                CameraX.a(this.cameraX, this.context, this.executor, this.attempt, this.completer, this.startTime);
                return;
            default:
                CameraX.c(this.cameraX, this.context, this.executor, this.attempt, this.completer, this.startTime);
                return;
        }
    }

    /**
     * Arguments arrive in a different order than in the first constructor, but each is stored in
     * the field of the same name.
     */
    public CameraXInitTask(CameraX cameraX, Executor executor, long startTime, int attempt, Context context, CallbackToFutureAdapter.Completer completer) {
        this.mode = 1;
        this.cameraX = cameraX;
        this.executor = executor;
        this.startTime = startTime;
        this.attempt = attempt;
        this.context = context;
        this.completer = completer;
    }
}
