/*
 * Advances a long sequence number by one and raises an illegal-state error instead of wrapping
 * past Long.MAX_VALUE.
 */
package unnamed;

import java.util.function.LongUnaryOperator;

public final class FrameSequenceCounter
implements LongUnaryOperator {

    @Override
    public final long applyAsLong(long sequence) {
        FrameSequenceGenerator generator = FrameSequenceGenerator.INSTANCE;
        // Only values below the maximum are incremented; for example, 41 becomes 42.
        if (sequence < Long.MAX_VALUE) {
            return sequence + 1L;
        }
        MultiListener.throwIllegalState("进程帧序号已耗尽");
        return 0L;
    }
}
