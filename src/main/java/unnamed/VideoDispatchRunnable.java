/*
 * Packs an event dispatcher, a frame count and an elapsed time into a Runnable, and kind selects
 * which of two static dispatcher helpers run calls. The two constructors differ only in parameter
 * order: (int, long) sets kind 0 and routes to c, while (long, int) sets kind 1 and routes to g.
 */
package unnamed;

import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class VideoDispatchRunnable implements Runnable {
    public final int kind;
    public final VideoRendererEventListener.EventDispatcher dispatcher;
    public final int droppedFrames;
    public final long elapsedMs;

    public VideoDispatchRunnable(VideoRendererEventListener.EventDispatcher eventDispatcher, int droppedFrames, long elapsedMs) {
        this.kind = 0;
        this.dispatcher = eventDispatcher;
        this.droppedFrames = droppedFrames;
        this.elapsedMs = elapsedMs;
    }

    @Override
    public final void run() {
        // The overload is chosen by argument order at compile time, so swapping the arguments at a
        // call site silently changes which helper is dispatched.
        switch (this.kind) {
            case 0:
                VideoRendererEventListener.EventDispatcher.c(this.dispatcher, this.droppedFrames, this.elapsedMs);
                return;
            default:
                VideoRendererEventListener.EventDispatcher.g(this.dispatcher, this.droppedFrames, this.elapsedMs);
                return;
        }
    }

    public VideoDispatchRunnable(VideoRendererEventListener.EventDispatcher eventDispatcher, long elapsedMs, int droppedFrames) {
        this.kind = 1;
        this.dispatcher = eventDispatcher;
        this.elapsedMs = elapsedMs;
        this.droppedFrames = droppedFrames;
    }
}
