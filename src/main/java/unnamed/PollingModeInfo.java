/*
 * Polling settings and progress: total number of polls, the interval, and how many polls have been
 * done so far.
 */
package unnamed;

public class PollingModeInfo {
    public int totalPollTimes;
    public int pollInterval;
    public int polledTimes;

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("PollingModeInfo{");
        sb.append("totalPollTimes=").append(totalPollTimes);
        sb.append(",pollInterval=").append(pollInterval);
        // polledTimes appears in the output under the label hasPolledTimes.
        sb.append(",hasPolledTimes=").append(polledTimes);
        sb.append('}');
        return sb.toString();
    }
}
