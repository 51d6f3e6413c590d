/*
 * Closeable handle whose close removes its runnable from the owner's main-thread Handler, so a
 * pending post is dropped; a runnable that already ran is unaffected.
 */
package com.yy.yycampro.camera.impl.capture;


public final class PreviewCallbackHandle implements AutoCloseable {

    public final MainThreadScheduler owner;
    public final Runnable runnable;

    public PreviewCallbackHandle(MainThreadScheduler owner, Runnable runnable) {
        this.owner = owner;
        this.runnable = runnable;
    }

    @Override
    public final void close() {
        owner.mainHandler.removeCallbacks(runnable);
    }
}
