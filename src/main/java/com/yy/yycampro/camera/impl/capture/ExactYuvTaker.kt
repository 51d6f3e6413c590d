/*
 * Takes the cached frame whose timestamp exactly equals the delivered one out of the capture
 * settings' frame cache, and logs a sampled diagnostic line on hits. Removal, byte accounting and
 * pruning run in one block under the cache lock, so they form a single step for anything else that
 * takes that lock.
 */
package com.yy.yycampro.camera.impl.capture

import unnamed.CacheEntry
import unnamed.CommonHelpers
import unnamed.TimeUtils
import unnamed.LogUtils

/**
 * Atomically consumes a retained exact timestamp match and updates diagnostics.
 *
 * Returns null when exact capture is inactive, on timestampNs<=0 or on a cache miss.
 */
internal class ExactYuvTaker(private val receiver: CameraSession) : (Long) -> CacheEntry? {

    /**
     * Executes atomic timestamp consumption and diagnostics for one delivered exact frame.
     */
    override fun invoke(ts: Long): CacheEntry? {
        val s = receiver.captureSettings
        // When exact capture is inactive, the cache is not touched at all.
        if (!s.isExactActive()) {
            return null
        }

        val cache = s.frameCache
        val entry = if (ts > 0L) {
            synchronized(cache.lock) {
                // Removing instead of reading means one entry can be handed out at most once.
                val removed = cache.entries.remove(ts)
                if (removed != null) {
                    // totalBytes is reduced only when an entry was actually removed, by that
                    // entry's data size.
                    cache.totalBytes -= removed.bytes.size.toLong()
                }
                // pruneUpTo(ts) runs on both a hit and a miss.
                cache.pruneUpTo(ts)
                removed
            }
        } else {
            null
        }
        if (entry != null) {
            // The hit counter advances only on hits and decides which hits get logged.
            val hits = s.sequence.incrementAndGet()
            if (TimeUtils.isSampleTick(hits)) {
                val entryFrameIndex = entry.frameIndex
                val entryTimestampNs = entry.ptsMs
                val entryExactTs = entry.timestampNs
                val entryGeneration = entry.generation
                val entryWidth = entry.width
                val entryHeight = entry.height
                val entryBytes = entry.bytes.size
                val cacheCount: Int
                // The cache size is read under the lock again, because the earlier critical
                // section has already ended.
                synchronized(cache.lock) {
                    cacheCount = cache.entries.size
                }
                val msg = LogUtils.newBuilderWithLong("exact hit count=", hits, " frame=")
                msg.append(entryFrameIndex)
                CommonHelpers.appendLongAndString(entryTimestampNs, " tsMs=", " tsNs=", msg)
                msg.append(entryExactTs)
                CommonHelpers.appendLongAndString(entryGeneration, " generation=", " match=exact reason=exact-timestamp size=", msg)
                LogUtils.appendPairInts(entryWidth, entryHeight, "x", " bytes=", msg)
                val line = LogUtils.joinInts(entryBytes, cacheCount, " cache=", " waitMs=0", msg)
                s.logger.info(line)
            }
        }
        return entry
    }
}
