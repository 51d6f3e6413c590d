/*
 * Closeable handle whose close removes its runnable from the owner's main-thread Handler, so a
 * pending post is dropped; a runnable that already ran is unaffected.
 */
package com.yy.yycampro.camera.impl.capture;

import unnamed.DispatchRunnable2;

public final class PreviewCallbackHandle implements AutoCloseable {

    public final MainThreadScheduler owner;
    public final DispatchRunnable2 runnable;

    public PreviewCallbackHandle(MainThreadScheduler owner, DispatchRunnable2 runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    @Override
    public final void close() {
        owner.mainHandler.removeCallbacks(runnable);
    }
}
