/*
 * Runnable that performs one of two operations on a file source, chosen by mode, and reports to
 * the given future. Mode 0 waits on the source's ready future through wrapped callbacks. Any other
 * mode stops the source: it fails pending work, resets its flags, drops the scheduled main task,
 * and releases its decoders.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

import kotlin.Unit;

public final class FileSourceTask implements Runnable {
    public final int mode;
    public final com.yy.yycampro.video.source.file.FileSource source;
    public final CompletableFuture future;

    public FileSourceTask(com.yy.yycampro.video.source.file.FileSource source, CompletableFuture future, int mode) {
        this.mode = mode;
        this.source = source;
        this.future = future;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        com.yy.yycampro.video.source.file.FileSource source = this.source;
        CompletableFuture future = this.future;
        switch (mode) {
            case 0:
                // Nothing is completed here; the callback chain built from future is attached to
                // the source's ready future.
                source.readyFuture.whenComplete(new CompletionCallback2(27, new FutureAction(8, future)));
                return;
            default:
                // One exception instance fails both the pending future and the ready future, so
                // waiters on either see the same cause.
                CancellationException cancellation = new CancellationException("File source stopped");
                CompletableFuture pending = source.pendingFuture;
                // The pending future may be null when nothing is outstanding.
                if (pending != null) {
                    pending.completeExceptionally(cancellation);
                }
                source.pendingFuture = null;
                source.readyFuture.completeExceptionally(cancellation);
                source.isStarted = false;
                source.needToNotifyReady = false;
                source.pendingAction = null;
                // Removes any queued main task so the worker does not run it after the stop.
                source.workerHandler.removeCallbacks(source.mainTask);
                source.isActive = false;
                try {
                    // The extractor, decoder and format are cleared, preparing is reset, and
                    // future completes with Unit only if releaseDecoders returns normally. If it
                    // throws, the remaining steps are skipped and future fails with that error.
                    source.releaseDecoders();
                    source.extractor = null;
                    source.decoder = null;
                    source.mediaFormat = null;
                    source.isPreparing.set(false);
                    future.complete(Unit.INSTANCE);
                    return;
                } catch (Throwable error) {
                    future.completeExceptionally(error);
                    return;
                }
        }
    }
}
