/*
 * Passes a finished load to its ReadyCallback on the main thread: onResourceReady posts the target
 * itself through a shared main-looper Handler, which then calls onTargetReady with it.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class ResourceReadyTarget<Z> extends SizedTarget<Z> {
    public final ReadyCallback readyCallback;


    /**
     * The handler is static, so every instance shares it; it handles only what == 1 and returns
     * false for any other message.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {


            if (msg.what != 1) {
                return false;
            }
            ResourceReadyTarget target = (ResourceReadyTarget) msg.obj;
            target.readyCallback.onTargetReady(target);
            return true;
        }
    });

    public ResourceReadyTarget(ReadyCallback readyCallback, int width, int height) {
        super(width, height);
        this.readyCallback = readyCallback;
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public final void onResourceReady(Object resource, Transition2 transition) {
        Request request = this.request;
        // The resource and transition are ignored; nothing is posted unless the inherited request
        // exists and reports complete.
        if (request != null && request.isComplete()) {
            mainHandler.obtainMessage(1, this).sendToTarget();
        }
    }
}
