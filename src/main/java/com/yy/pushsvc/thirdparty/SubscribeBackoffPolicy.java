/*
 * Holds the retry and backoff settings for channel subscription as immutable per-channel
 * constants. Only the two instances below exist, and of() chooses between them by channel name.
 */
package com.yy.pushsvc.thirdparty;

// package-private
final class SubscribeBackoffPolicy {
    private static final long DAY_MS = 86400000L;

    // 小米退避:
    //  - maxRetryCount=2: 重试次数
    //  - retryIntervalMs=30s: 重试间隔
    //  - freqBackoffMs=7 天: 频控退避
    //  - maxRejectCount=2: 拒绝次数阈值
    //  - rejectBackoffMs=30 天: 拒绝退避
    static final SubscribeBackoffPolicy XIAOMI = new SubscribeBackoffPolicy(
            2, 30 * 1000L, 7 * DAY_MS, 2, 30 * DAY_MS);

    // vivo:
    //  - maxRetryCount=2: 重试次数
    //  - retryIntervalMs=5s: 5 秒间隔
    //  - freqBackoffMs=0: 无频控退避
    //  - maxRejectCount/rejectBackoffMs=0: 无拒绝退避
    static final SubscribeBackoffPolicy VIVO = new SubscribeBackoffPolicy(
            2, 5 * 1000L, 0, 0, 0);

    /**
     * All fields are final and read directly inside the package, so the shared instances never
     * change after class initialization.
     */
    final int maxRetryCount;
    final long retryIntervalMs;
    final long freqBackoffMs;
    final int maxRejectCount;
    final long rejectBackoffMs;

    /**
     * The constructor is private, so XIAOMI and VIVO are the only instances.
     */
    private SubscribeBackoffPolicy(int maxRetryCount, long retryIntervalMs,
                                   long freqBackoffMs, int maxRejectCount, long rejectBackoffMs) {
        this.maxRetryCount = maxRetryCount;
        this.retryIntervalMs = retryIntervalMs;
        this.freqBackoffMs = freqBackoffMs;
        this.maxRejectCount = maxRejectCount;
        this.rejectBackoffMs = rejectBackoffMs;
    }

    /**
     * The match is exact and case-sensitive: only "vivo" returns VIVO, while "Vivo", null or any
     * other name returns XIAOMI.
     */
    public static SubscribeBackoffPolicy of(String channel) {
        if ("vivo".equals(channel)) {
            return VIVO;
        }
        return XIAOMI;
    }
}
