/*
 * Gives a deferred cleanup step for one cache key in a track scheduler, always returned as a
 * future. Type 0, from the scheduler-first constructor, removes the key from the pending set and
 * completes at once. Type 1 releases the key if it is releasable, or else uses an empty release
 * result, and after that chains a scheduler action for the key.
 */
package unnamed;

import java.util.concurrent.CompletableFuture;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CleanupFunction implements Function0 {
    public final int type;
    public final CacheKey key;
    public final TrackScheduler scheduler;

    @Override
    public final Object invoke() {
        switch(this.type) {
            case 0:
                {
                    scheduler.pendingKeys.remove(key);
                    return CompletableFuture.completedFuture(Unit.INSTANCE);
                }
            default:
                {
                    ReleasableKey releasable = key instanceof ReleasableKey ? (ReleasableKey) key : null;
                    CompletableFuture future = releasable != null ? releasable.release()
                            : CompletableFuture.completedFuture(new ReleaseResult(null, null, null));
                    SchedulerAction action = new SchedulerAction(2, scheduler, key);
                    return future.thenCompose(new FunctionAdapter(29, action));
                }
        }
    }

    /**
     * The constructor's argument order alone selects the type: scheduler first gives type 0, key
     * first gives type 1.
     */
    public CleanupFunction(TrackScheduler trackScheduler, CacheKey cacheKey) {
        this.type = 0;
        this.scheduler = trackScheduler;
        this.key = cacheKey;
    }

    public CleanupFunction(CacheKey cacheKey, TrackScheduler trackScheduler) {
        this.type = 1;
        this.key = cacheKey;
        this.scheduler = trackScheduler;
    }
}
