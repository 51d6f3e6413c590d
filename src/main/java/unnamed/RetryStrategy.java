/*
 * Pairs a retry count with the delay between attempts. The delay is fixed at construction, but the
 * count is a mutable public field that callers can change as retries are used.
 */
package unnamed;

/**
 * 重试策略
 */
public class RetryStrategy {
    /**
     * 重试时间间隔
     */
    public final long intervalMillis;
    /**
     * 重试次数
     */
    public int retryCount;

    public RetryStrategy(int _retryCount, long _intervalMillis) {
        this.retryCount = _retryCount;
        this.intervalMillis = _intervalMillis;
    }

    @Override
    public final String toString() {
        // Prints the interval first, then the count.
        return "RetryStrategy{"
                +
                "intervalMills="
                +
                intervalMillis
                +
                ", "
                +
                "retryCount="
                +
                retryCount
                +
                '}';
    }
}
