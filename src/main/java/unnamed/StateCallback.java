/*
 * Kotlin callback that ignores its Unit argument and, on each invoke, sets the owning
 * TrackScheduler's activeBinding to a new Binding. The Binding is built from the captured cache
 * key, the prepared track, the video input token and the start and end offsets.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class StateCallback implements Function1<Unit, Unit> {
    public final TrackScheduler owner;
    public final CacheKey dataSource;
    public final TrackScheduler.PreparedTrack listenerInfo;
    public final VideoInputToken scope;
    public final long startOffset;
    public final long endOffset;

    public StateCallback(TrackScheduler trackScheduler, CacheKey cacheKey, TrackScheduler.PreparedTrack preparedTrack, VideoInputToken videoInputToken,
            long startOffset, long endOffset) {
        this.owner = trackScheduler;
        this.dataSource = cacheKey;
        this.listenerInfo = preparedTrack;
        this.scope = videoInputToken;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    @Override
    public final Unit invoke(Unit unit) {
        // track is read from listenerInfo at invoke time, while the other values were fixed at
        // construction; each call replaces any earlier binding.
        this.owner.activeBinding = new TrackScheduler.Binding(this.dataSource, this.listenerInfo.track, this.scope, this.startOffset, this.endOffset);
        return Unit.INSTANCE;
    }
}
