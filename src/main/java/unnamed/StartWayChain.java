/*
 * Adapts a ScreenOutputLease to a Kotlin one-argument function, with kind choosing the branch.
 * Both branches read lease state under the lease's lock and return a CompletableFuture. Kind 0
 * chains the argument onto the lease's pending close future. Any other kind runs the lease's
 * onExit callback for a non-null argument while the lease is unreleased.
 */
package unnamed;

import com.yy.yycampro.home.main.ui.startway.ScreenOutputLease;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StartWayChain implements Function1 {
    public final int kind;
    public final ScreenOutputLease owner;

    public StartWayChain(ScreenOutputLease screenOutputLease, int i) {
        this.kind = i;
        this.owner = screenOutputLease;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        ScreenOutputLease screenOutputLease = this.owner;
        switch (i) {
            case 0:
                CompletableFuture completableFuture;
                synchronized (screenOutputLease.lock) {
                    completableFuture = screenOutputLease.pendingClose;
                }
                // Once the pending close completes, the future holds the argument itself.
                return completableFuture.thenApply(x -> obj);
            default:
                boolean z;
                if (obj != null) {
                    synchronized (screenOutputLease.lock) {
                        z = screenOutputLease.released;
                    }
                    if (!z) {
                        return (CompletableFuture) screenOutputLease.onExit.invoke(obj);
                    }
                }
                // A null argument or a released lease yields an already-completed future holding
                // Unit, so callers always get a future to chain on.
                return CompletableFuture.completedFuture(Unit.INSTANCE);
        }
    }
}
