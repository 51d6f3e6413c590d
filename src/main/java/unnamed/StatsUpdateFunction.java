/*
 * Updates a PublishInfo with a new event, returning a copy that records the name, type and
 * timestamp and keeps a running count of closely spaced updates. Both kinds compute exactly the
 * same copy.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class StatsUpdateFunction implements Function1 {
    public final int kind;
    public final long timestamp;
    public final String name;
    public final int type;

    /**
     * The argument order differs from the field order: type comes first, then kind.
     */
    public StatsUpdateFunction(int type, int kind, long timestamp, String name) {
        this.kind = kind;
        this.timestamp = timestamp;
        this.name = name;
        this.type = type;
    }

    @Override
    public final Object invoke(Object obj) {
        PublishInfo publishInfo;
        int i = this.kind;
        int i2 = this.type;
        String str = this.name;
        long j = this.timestamp;
        switch (i) {
            case 0:
                PublishInfo info = (PublishInfo) obj;
                // the count grows while updates come within 20000 of the previous one, else it restarts at 1
                publishInfo = PublishInfo.copyWith(info, 0, j, info.lastTimestamp > 0L && j - info.lastTimestamp <= 20000L ? info.count + 1 : 1, str, i2, j, false, 0, 1799);
                return publishInfo;
            default:
                PublishInfo state = (PublishInfo) obj;
                publishInfo = PublishInfo.copyWith(state, 0, j, state.lastTimestamp > 0L && j - state.lastTimestamp <= 20000L ? state.count + 1 : 1, str, i2, j, false, 0, 1799);
                return publishInfo;
        }
    }
}
