/*
 * Bundles a dispatcher, a listener and an integer kind into a Runnable so that a DRM session event
 * call can run later. run picks one of four static methods on
 * DrmSessionEventListener.EventDispatcher by kind and passes both stored objects to it.
 */
package unnamed;

import androidx.media3.exoplayer.drm.DrmSessionEventListener;

public final class DrmEventRunnable implements Runnable {
    public final int kind;
    public final DrmSessionEventListener.EventDispatcher dispatcher;
    public final DrmSessionEventListener listener;

    public DrmEventRunnable(DrmSessionEventListener.EventDispatcher eventDispatcher, DrmSessionEventListener drmSessionEventListener, int kind) {
        this.kind = kind;
        this.dispatcher = eventDispatcher;
        this.listener = drmSessionEventListener;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        DrmSessionEventListener listener = this.listener;
        DrmSessionEventListener.EventDispatcher eventDispatcher = this.dispatcher;
        // Kinds 0, 1 and 2 each have their own call, and every other value, negative ones
        // included, takes the default branch.
        switch (kind) {
            case 0:
                DrmSessionEventListener.EventDispatcher.b(eventDispatcher, listener);
                return;
            case 1:
                DrmSessionEventListener.EventDispatcher.f(eventDispatcher, listener);
                return;
            case 2:
                DrmSessionEventListener.EventDispatcher.a(eventDispatcher, listener);
                return;
            default:
                DrmSessionEventListener.EventDispatcher.d(eventDispatcher, listener);
                return;
        }
    }
}
