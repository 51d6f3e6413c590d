/*
 * Stand-in for the media framework's exception counter: counts each kind reported.
 */
package com.yy.mediaframework.stat;

import java.util.EnumMap;

public class YMFLiveExceptionStat {
    private static final YMFLiveExceptionStat INSTANCE = new YMFLiveExceptionStat();
    private final EnumMap<YMFLiveExceptionType, Integer> counts = new EnumMap<>(YMFLiveExceptionType.class);

    public static YMFLiveExceptionStat getInstance() {
        return INSTANCE;
    }

    public synchronized void notifyException(YMFLiveExceptionType type) {
        Integer n = counts.get(type);
        counts.put(type, n == null ? 1 : n + 1);
    }

    public synchronized int getCount(YMFLiveExceptionType type) {
        Integer n = counts.get(type);
        return n == null ? 0 : n;
    }
}
