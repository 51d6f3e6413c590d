/*
 * Clock sync with the PC over the USB link. Each accepted pong pairs a local stamp with the peer's
 * time at that moment; computeRtt maps a local time onto the peer's clock from the last pair.
 * samples holds recent round-trip times, which the channel uses to choose the pongs it accepts.
 */
package unnamed;

import java.util.ArrayDeque;

public class RttStats {
    public ArrayDeque<Integer> samples;
    /** Local time of the last accepted pair. */
    public int stamp;
    /** Peer time at stamp. */
    public int value;
    public int lastUpdateTime;

    public void update(int stamp, int remoteTime, int now) {
        this.stamp = stamp;
        this.value = remoteTime;
        this.lastUpdateTime = now;
    }

    /** The peer's time at local time now. */
    public int computeRtt(int now) {
        return value + (now - stamp);
    }
}
