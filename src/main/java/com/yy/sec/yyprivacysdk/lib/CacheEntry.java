/*
 * One value the privacy SDK cached, with the time it was stored; the helpers fetch it again once it
 * is a day old.
 */
package com.yy.sec.yyprivacysdk.lib;

public class CacheEntry<T> {
    public long timestamp;
    public T value;

    public CacheEntry(long timestamp, T value) {
        this.timestamp = timestamp;
        this.value = value;
    }
}
