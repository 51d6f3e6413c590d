/*
 * Completes a caller's future once a float-window step finishes, with mode choosing what success
 * means. A non-null thr always fails the future with that throwable. On success, mode 0 clears
 * chatWidgetShown and completes with Unit. Any other mode releases the float window and completes
 * the future when that release completes.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

import com.yy.yycampro.home.main.screenrecord.FloatWindowManager;

import kotlin.Unit;

public final class CompletionRunnable implements Runnable {
    public final int mode;
    public final CompletableFuture future;
    public final FloatWindowManager recorder;
    /**
     * The outcome of the earlier step; null means it succeeded.
     */
    public final Throwable thr;

    public CompletionRunnable(Throwable thr, CompletableFuture future, FloatWindowManager recorder, int mode) {
        this.mode = mode;
        this.thr = thr;
        this.future = future;
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                Throwable th = thr;
                FloatWindowManager floatWindowManager = recorder;
                final CompletableFuture future = this.future;
                if (th != null) {
                    future.completeExceptionally(th);
                    return;
                } else {
                    // The flag is cleared before complete, so code run by the future's dependents
                    // sees it already false.
                    floatWindowManager.setChatWidgetShown(false);
                    future.complete(Unit.INSTANCE);
                    return;
                }
            default:
                Throwable failure = thr;
                FloatWindowManager floatWindowManager2 = recorder;
                final CompletableFuture future2 = this.future;
                if (failure != null) {
                    future2.completeExceptionally(failure);
                    return;
                }
                // Any exception from starting the release fails the future at once instead of
                // leaving it uncompleted.
                try {
                    CompletableFuture forceHideFloatWindow = floatWindowManager2.releaseFloatWindow();
                    // The outer future is not completed here; the callback completes it when the
                    // release future finishes.
                    forceHideFloatWindow.whenComplete((result, error) -> {
                        if (error != null) {
                            future2.completeExceptionally((Throwable) error);
                        } else {
                            future2.complete(Unit.INSTANCE);
                        }
                    });
                    return;
                } catch (Throwable e) {
                    future2.completeExceptionally(e);
                    return;
                }
        }
    }
}
