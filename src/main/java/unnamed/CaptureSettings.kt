/*
 * Turns YUV_420_888 camera images into optional plane copies and NV21 frames, hands them to an
 * observer, and keeps a small timestamp-keyed cache of exact NV21 frames. createReader installs
 * one ImageReader tagged with the current timeline generation, and each image then goes through
 * handleImage. handleImage matches the timestamp, copies planes, converts to NV21, dispatches, and
 * then publishes or returns the pooled arrays. Two demand flags and a config version decide
 * whether exact frames are cached. closeSession advances the generation, so frames that were
 * already in flight fail isCurrent and are dropped rather than cached.
 */
package unnamed

import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.SystemClock
import android.util.Size
import com.yy.yycampro.camera.api.CameraYuvOutputMode
import com.yy.yycampro.camera.impl.capture.CameraSourceFrameMatch
import com.yy.yycampro.camera.impl.capture.CameraSourceFrameMatchReason
import com.yy.yycampro.camera.impl.capture.CameraSourceFrameSide
import com.yy.yycampro.camera.log.CameraLog
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicLong

/**
 * clock and sizeProvider are read only through invoke(). The clock result is cast to Boolean and
 * passed on as frontCamera. The sizeProvider result is cast to Number and used as frames per
 * second, so a value of another type throws ClassCastException out of handleImage.
 */
class CaptureSettings(
    val clock: CameraSupplier,
    val sizeProvider: CameraSupplier,
    val frameTimeline: TimestampMatcher,
) {
    val logger: CameraLog.Logger = CameraLog.logger(CameraLog.Category.YUV, "YuvFramePipeline")
    /**
     * Holds at most one installed reader at a time. createReader throws when a reader is already
     * installed, so releaseReader must run before a new session is created.
     */
    val readerSlot = ReaderSlot()
    val sequence = AtomicLong()

    /**
     * The timeline generation of the current reader session. isCurrent compares it with the
     * generation a frame was started under, and closeSession replaces it with a newly advanced
     * one.
     */
    @Volatile
    var generation: Long = frameTimeline.currentGeneration()

    @Volatile
    var exactObserver: YuvFrameObserver? = null

    @Volatile
    var exactListener: ((Long) -> Unit)? = null

    /**
     * When set, handleImage hands every exact entry to this sink instead of deliverExactFrame. The
     * sink then owns the entry and must call its release to return the NV21 array to the pool.
     */
    @Volatile
    var frameSink: ((CacheEntry) -> Unit)? = null

    /**
     * Exact mode needs both this flag and exactNv21Demand. Each setter bumps configVersion when
     * its value changes.
     */
    @Volatile
    var exactGpuDemand = false
        private set

    @Volatile
    var exactNv21Demand = false
        private set

    /**
     * Incremented whenever either demand flag changes. A frame captures it at the start of
     * handleImage and is cached only if it is unchanged at publish time.
     */
    @Volatile
    var configVersion = 0L

    /**
     * imageCount, callbackCount and lastTimestamp are plain fields written by handleImage on the
     * reader's handler thread and reset by closeSession.
     */
    var imageCount = 0L

    var callbackCount = 0L

    var lastTimestamp = 0L

    /**
     * Accumulates frames inferred from timestamp gaps, not frames the reader reported as dropped.
     */
    @Volatile
    var missedFrames = 0L

    @Volatile
    var staleFrames = 0L

    @Volatile
    var nv21Failures = 0L

    @Volatile
    var observerFailures = 0L

    @Volatile
    var imageWidth = 0

    @Volatile
    var imageHeight = 0

    @Volatile
    var imageFormat = 0

    /**
     * Row stride, pixel stride and remaining bytes of each plane of the most recent accepted
     * image. They are refreshed even when no consumer is active and nulled by closeSession.
     */
    @Volatile
    var planeLayout0: YuvPlaneDebugInfo? = null

    @Volatile
    var planeLayout1: YuvPlaneDebugInfo? = null

    @Volatile
    var planeLayout2: YuvPlaneDebugInfo? = null

    val imageTiming = FrameRateCounter()

    val callbackTiming = FrameRateCounter()

    /**
     * Four nanosecond latency histograms in insertion order. snapshotStats uses mapValues, which
     * keeps this order in its result.
     */
    val stageTimers =
        LinkedHashMap<String, LatencyHistogram>().apply {
            put("planeCopy", LatencyHistogram())

            put("nv21Convert", LatencyHistogram())

            put("observer", LatencyHistogram())

            put("frameTotal", LatencyHistogram())
        }

    /**
     * Exact NV21 entries keyed by timestampNs and guarded by frameCache.lock. Its counter fields
     * are reused as peak and eviction statistics, as snapshotStats shows.
     */
    internal val frameCache = TimedBufferCache()

    /**
     * Shared source of every plane copy, NV21 output and conversion scratch array. Each array
     * taken from it is returned either in handleImage or by a cache entry's release.
     */
    val bufferPool = ByteArrayPool()

    val nv21Attempts = AtomicLong()

    val copiedBytes = AtomicLong()

    @Volatile
    var outputMode = CameraYuvOutputMode.PLANES_AND_NV21

    /**
     * Releases every cached entry back to the pool and zeroes the byte total. The number of
     * dropped entries is added to peakBytes, which snapshotStats reports as clearEvictions.
     */
    fun clearFrameCache() {
        synchronized(frameCache.lock) {
            frameCache.peakBytes += frameCache.entries.size.toLong()
            frameCache.entries.values.forEach { it.onRelease() }
            frameCache.entries.clear()
            frameCache.totalBytes = 0L
        }
    }

    /**
     * Returns null without creating a reader when there is neither an observer nor an exact GPU
     * demand. Otherwise it creates a two-image reader bound to the current generation and installs
     * it in readerSlot.
     */
    fun createReader(
        size: Size,
        handler: Handler?,
        exactGpu: Boolean,
    ): ImageReader? {
        setExactGpuDemand(exactGpu)
        // The observer is checked before any reader exists, so an observer registered after this
        // call gets no frames until a later createReader.
        if (exactObserver != null || exactGpu) {
            val message =
                "createReader size=${size.width}x${size.height} debug=false observer=" +
                    (exactObserver != null) +
                    " exactGpu=" +
                    exactGpu
            logger.info(message)
        } else {
            setExactGpuDemand(false)
            logger.info("createReader skipped debug=false observer=false exactGpu=false")
            return null
        }
        // The listener is built with this generation value, and handleImage passes it on to
        // matching and to isCurrent. Images from this reader therefore stop being cached once
        // closeSession advances the generation.
        val session = frameTimeline.currentGeneration()
        generation = session

        // When exact mode is off, entries from an earlier session would never be read again, so
        // they are released before new frames arrive.
        if (!isExactActive()) {
            clearFrameCache()
        }

        // A maxImages of 2 means the reader holds at most two images, so handleImage must return
        // quickly for the camera to keep delivering.
        val reader =
            ImageReader.newInstance(
                size.width,
                size.height,
                ImageFormat.YUV_420_888,
                2,
            )
        try {
            // Refuses to replace a reader that is still installed, which keeps readerSlot to one
            // owner.
            if (readerSlot.installed != null) {
                throw IllegalStateException("\u5b89\u88c5\u524d\u5fc5\u987b\u5148\u9000\u5f79\u4e0a\u4e00\u4f1a\u8bdd\u8d44\u6e90")
            }
            readerSlot.installed = reader
            reader.setOnImageAvailableListener(
                { r -> r.acquireLatestImage()?.use { handleImage(it, session) } },
                handler,
            )
            return reader
        } catch (error: Throwable) {
            // If the new reader was already installed before the failure, it goes back through
            // readerSlot. Otherwise it was never published and is closed directly before the error
            // is rethrown.
            if (readerSlot.installed === reader) {
                readerSlot.release(reader)
            } else {
                reader.close()
            }
            throw error
        }
    }

    fun isExactActive(): Boolean = exactGpuDemand && exactNv21Demand

    /**
     * Builds a point-in-time report. Cache figures are read under the cache lock, while the
     * volatile counters are read individually, so fields may come from slightly different moments.
     */
    fun snapshotStats(): CameraPerformanceInfo {
        val cache =
            synchronized(frameCache.lock) {
                ExactYuvFrameCacheStats(
                    size = frameCache.entries.size,
                    bytes = frameCache.totalBytes,
                    peakSize = frameCache.entryCount,
                    peakBytes = frameCache.hitCount,
                    replacementEvictions = frameCache.missCount,
                    capacityEvictions = frameCache.putCount,
                    ageEvictions = frameCache.evictionCount,
                    clearEvictions = frameCache.peakBytes,
                )
            }
        val reserved = readerSlot.installed != null
        val observerRegistered = exactObserver != null
        val image = imageTiming.snapshot()
        val callback = callbackTiming.snapshot()
        val missed = missedFrames
        val stale = staleFrames
        val nv21Failed = nv21Failures
        val observerFailed = observerFailures
        val stages =
            stageTimers
                .mapValues { (_, histogram) ->
                    val (samples, sampleCount) =
                        synchronized(histogram) {
                            if (histogram.count == 0) {
                                return@mapValues CameraStageTimingStats(
                                    sampleCount = 0,
                                    p50Ms = 0f,
                                    p95Ms = 0f,
                                    p99Ms = 0f,
                                    maxMs = 0f,
                                )
                            }
                            histogram.samples.copyOf(histogram.count) to histogram.count
                        }
                    val values = samples.sortedArray()
                    // Nanosecond samples are divided by 1,000,000, so a p95 sample of 2,500,000 ns
                    // reports as 2.5 ms.
                    CameraStageTimingStats(
                        sampleCount = sampleCount,
                        p50Ms = LatencyHistogram.percentile(values, .50) / 1_000_000f,
                        p95Ms = LatencyHistogram.percentile(values, .95) / 1_000_000f,
                        p99Ms = LatencyHistogram.percentile(values, .99) / 1_000_000f,
                        maxMs = values.last() / 1_000_000f,
                    )
                }
        val bufferPoolSummary = describeBufferPool()
        val nv21Required = exactNv21Demand
        val gpuRequired = exactGpuDemand
        return CameraPerformanceInfo(
            reserved,
            observerRegistered,
            image,
            callback,
            missed,
            cache.size,
            stale,
            nv21Failed,
            observerFailed,
            stages,
            bufferPoolSummary,
            nv21Required,
            gpuRequired,
            nv21Attempts.get(),
            copiedBytes.get(),
            cache.bytes,
            cache.peakSize,
            cache.peakBytes,
            cache.replacementEvictions,
            cache.capacityEvictions,
            cache.ageEvictions,
            cache.clearEvictions,
        )
    }

    /**
     * Reads all pool counters under the pool's own monitor so the summary string is internally
     * consistent.
     */
    fun describeBufferPool(): String =
        synchronized(bufferPool) {
            "arrays=${bufferPool.pooledArrayCount} bytes=${bufferPool.pooledBytes} " +
                "buckets=${bufferPool.freeLists.size} hits=${bufferPool.hitCount} " +
                "misses=${bufferPool.missCount} " +
                "allocatedArrays=${bufferPool.allocCount} " +
                "allocatedBytes=${bufferPool.allocatedBytes} " +
                "outstandingBytes=${bufferPool.inUseBytes} " +
                "registeredArrays=${bufferPool.arrayGenerations.size} " +
                "outstandingHighWaterBytes=${bufferPool.peakInUseBytes} " +
                "pooledHighWaterBytes=${bufferPool.peakPooledBytes} " +
                "discardedReturns=${bufferPool.droppedCount} " +
                "generation=${bufferPool.clearGeneration}"
        }

    /**
     * Runs for every image from a reader created by createReader, with that reader's generation.
     * The image is only read here, and its planes are copied or converted into pooled arrays
     * before any consumer sees them.
     */
    fun handleImage(
        image: Image,
        expectedGeneration: Long,
    ) {
        val count = ++imageCount
        val timestamp = image.timestamp
        // Frames without a positive timestamp are dropped after only imageCount has advanced, so
        // they affect neither timing nor missed-frame counts.
        if (timestamp <= 0L) {
            return
        }
        val ptsMs = timestamp / 1_000_000L
        // The timeline decides acceptance and the frame index. The identity it returns carries the
        // generation, match kind and reason used in every later log line.
        val identity =
            frameTimeline.matchTimestamp(
                source = CameraSourceFrameSide.YUV,
                timestampNs = timestamp,
                currentGeneration = expectedGeneration,
                invalidTimestampIdentityAllowed = timestamp > 0L,
            )
        if (!identity.accepted) {
            logFrameRejected(identity, count)
            return
        }
        val frame = identity.frameIndex
        val match = identity.match
        val reason = identity.reason
        // Accepted frames still get a diagnostic line on sampled ticks or when the timeline
        // flagged a duplicate, non-monotonic or invalid timestamp.
        val forceDiagnostic =
            TimeUtils.isSampleTick(count) ||
                match == CameraSourceFrameMatch.REJECTED ||
                reason == CameraSourceFrameMatchReason.DUPLICATE_TIMESTAMP ||
                reason == CameraSourceFrameMatchReason.NON_MONOTONIC_MATCH ||
                reason == CameraSourceFrameMatchReason.INVALID_TIMESTAMP
        if (forceDiagnostic) {
            logFrameRejected(identity, count)
        }

        val now = SystemClock.elapsedRealtime()
        imageTiming.onFrame(timestamp, now)
        val previous = lastTimestamp
        lastTimestamp = timestamp
        val fps =
            (sizeProvider.invoke() as Number).toInt()
                .coerceAtLeast(1)
        // Gaps longer than 1.5 frame intervals count the skipped slots as missed frames.
        if (previous > 0L && timestamp > previous) {
            // At 30 fps the interval is 33,333,333 ns and the threshold is 49,999,999 ns. A
            // 100,000,000 ns gap rounds to 3 intervals, so 2 frames are added. A fps value of zero
            // or less is raised to 1 first.
            val interval = 1_000_000_000L / fps
            val delta = timestamp - previous
            if (delta > interval * 3L / 2L) {
                val recoveredCount = ((delta + interval / 2L) / interval).coerceAtLeast(1L)
                missedFrames = missedFrames + (recoveredCount - 1L)
            }
        }

        // Frame metadata is recorded before the consumer check, so snapshots show the latest image
        // even when conversion is skipped.
        imageWidth = image.width
        imageHeight = image.height
        imageFormat = image.format
        planeLayout0 = image.planes.getOrNull(0)?.let { createPlaneLayout(it) }
        planeLayout1 = image.planes.getOrNull(1)?.let { createPlaneLayout(it) }
        planeLayout2 = image.planes.getOrNull(2)?.let { createPlaneLayout(it) }

        // The observer, mode, exact flag and config version are read once so the whole frame uses
        // one consistent view, even if setters run concurrently.
        val observer = exactObserver
        val mode = outputMode
        val exactActive = isExactActive()
        val sessionConfigVersion = configVersion
        // With no observer and exact mode off, the frame ends here without copying or converting.
        if (observer == null && !exactActive) {
            if (TimeUtils.isSampleTick(count)) {
                logger.info(
                    "image metadata count=$count frame=$frame generation=${identity.generation} " +
                        "size=${image.width}x${image.height} tsNs=$timestamp conversion=skipped",
                )
            }
            return
        }

        // A second timeline check is made just before the costly copy and conversion work.
        val acceptedIdentity = frameTimeline.validateExisting(CameraSourceFrameSide.YUV, identity)
        if (!acceptedIdentity.accepted) {
            logFrameRejected(acceptedIdentity, count)
            return
        }

        val width = image.width
        val height = image.height
        val format = image.format
        // Exact mode always needs NV21. The observer needs NV21 only if the output mode includes
        // it, and only the observer ever needs plane copies.
        val needsNv21 = exactActive || (observer != null && mode.includesNv21)
        val needsPlanes = observer != null && mode.includesPlanes
        val copyStartedAt = System.nanoTime()
        val planes =
            try {
                if (needsPlanes) {
                    // On a failed copy, copyPlanes has already returned its arrays, so the frame
                    // is dropped with nothing to release. The planeCopy time is still recorded by
                    // the finally block.
                    image.copyPlanes(bufferPool)
                } else {
                    emptyList()
                }
            } catch (error: Throwable) {
                logger.info(
                    "image skipped count=$count frame=$frame tsNs=$timestamp " +
                        "generation=${identity.generation} " +
                        "match=${identity.match.diagnosticName} " +
                        "reason=image-invalid ${error.javaClass.simpleName}: " +
                        (error.message ?: "-"),
                )
                return
            } finally {
                stageTimers.getValue("planeCopy").record(System.nanoTime() - copyStartedAt)
            }
        val pooledOutput =
            if (needsNv21) {
                // A 1920x1080 image needs 1920*1080*3/2 = 3,110,400 bytes. A zero area or a size
                // above Int.MAX_VALUE yields no buffer, and that is then counted as an NV21
                // failure.
                val expectedBytes =
                    (width.toLong() * height.toLong() * 3L) / 2L
                if (expectedBytes in 1L..Int.MAX_VALUE.toLong()) {
                    bufferPool.getBuffer(expectedBytes.toInt())
                } else {
                    null
                }
            } else {
                null
            }
        var nv21: ByteArray? = null
        if (pooledOutput != null) {
            nv21Attempts.incrementAndGet()
            val conversionStartedAt = System.nanoTime()
            try {
                nv21 = image.convertToNv21(pooledOutput)
            } catch (error: Throwable) {
                nv21 = null
                logger.info(
                    "convert threw frame=$frame tsNs=$timestamp " +
                        "reason=conversion-exception ${error.javaClass.simpleName}: " +
                        (error.message ?: "-"),
                )
            } finally {
                stageTimers.getValue("nv21Convert").record(System.nanoTime() - conversionStartedAt)
            }
        }
        // This counts any frame that needed NV21 but did not get it, whether the buffer could not
        // be sized, conversion returned null, or conversion threw.
        if (needsNv21 && nv21 == null) {
            nv21Failures += 1
        }
        // A buffer taken for a failed conversion goes straight back to the pool, since nothing
        // else will reference it.
        if (pooledOutput != null && nv21 == null) {
            bufferPool.releaseBuffer(pooledOutput)
        }

        if (TimeUtils.isSampleTick(count)) {
            val cacheSize = synchronized(frameCache.lock) { frameCache.entries.size }
            logger.info(
                "image acquired count=$count frame=$frame generation=${identity.generation} " +
                    "size=${width}x$height format=$format planes=${planes.size} tsMs=$ptsMs " +
                    "tsNs=$timestamp nv21=${nv21?.size ?: 0}B observer=${observer != null} cache=$cacheSize",
            )
        }

        // The finally block below runs even when there is no observer, so exact frames are still
        // cached and plane copies are always returned.
        try {
            if (observer == null) {
                return
            }
            callbackCount += 1
            callbackTiming.onFrame(timestamp, SystemClock.elapsedRealtime())
            // The observer sees read-only wrappers over pooled plane arrays, and those arrays
            // return to the pool in the finally block once onFrame returns. An observer must copy
            // any data it keeps.
            val cameraPlanes =
                if (mode.includesPlanes) {
                    planes.map { plane ->
                        CameraYuvPlane(
                            rowStride = plane.rowStride,
                            pixelStride = plane.pixelStride,
                            buffer = ByteBuffer.wrap(plane.bytes).asReadOnlyBuffer(),
                        )
                    }
                } else {
                    emptyList()
                }
            // A non-Boolean clock value throws here. The finally block still releases the buffers
            // before the exception leaves handleImage.
            val frontCamera = clock.invoke() as Boolean
            val event =
                BeautyEvent(
                    width = width,
                    height = height,
                    format = format,
                    planes = cameraPlanes,
                    ptsMs = ptsMs,
                    ptsNs = timestamp,
                    sequenceNumber = frame,
                    frontCamera = frontCamera,
                    mirrorOutputNeeded = true,
                    recordOutputNeeded = true,
                    yuvData = nv21,
                )
            if (TimeUtils.isSampleTick(callbackCount)) {
                logger.info(
                    "observer dispatch frame=$frame " +
                        "generation=${identity.generation} " +
                        "size=${event.width}x${event.height} format=${event.format} " +
                        "tsMs=${event.ptsMs} tsNs=${event.ptsNs} nv21=${event.yuvData?.size ?: 0}B",
                )
            }
            val observerStartedAt = System.nanoTime()
            try {
                // Observer exceptions are counted and logged but not rethrown, so one failing
                // callback does not stop caching or buffer release.
                observer.onYuvFrame(event)
            } catch (error: Throwable) {
                observerFailures += 1
                logger.info(
                    "observer failed frame=$frame tsNs=$timestamp " +
                        "generation=${identity.generation} " +
                        "match=${identity.match.diagnosticName} " +
                        "reason=observer-exception ${error.javaClass.simpleName}: " +
                        (error.message ?: "-"),
                )
            } finally {
                stageTimers.getValue("observer").record(System.nanoTime() - observerStartedAt)
            }
        } finally {
            val finalNv21 = nv21
            var published = false
            // An NV21 result is published only if exact mode is on and neither the config version
            // nor the generation changed during the frame.
            if (finalNv21 != null && exactActive && isCurrent(sessionConfigVersion, expectedGeneration)) {
                val entry =
                    CacheEntry(
                        bytes = finalNv21,
                        width = width,
                        height = height,
                        frameIndex = frame,
                        ptsMs = ptsMs,
                        timestampNs = timestamp,
                        generation = identity.generation,
                        onRelease = { bufferPool.releaseBuffer(finalNv21) },
                    )
                val sink = frameSink
                if (sink != null) {
                    // Ownership of the NV21 array passes with the entry, so the array is not
                    // released below once it has been handed over.
                    sink(entry)
                } else {
                    deliverExactFrame(entry, sessionConfigVersion, expectedGeneration)
                }
                published = true
            }
            // Plane copies are never kept past this frame.
            planes.forEach { bufferPool.releaseBuffer(it.bytes) }
            if (finalNv21 != null && !published) {
                bufferPool.releaseBuffer(finalNv21)
            }
        }
    }

    /**
     * A frame counts as current only while exact mode is on, no demand flag has changed since the
     * frame started, and no session close has advanced the generation.
     */
    fun isCurrent(
        version: Long,
        gen: Long,
    ): Boolean = isExactActive() && configVersion == version && generation == gen

    /**
     * Despite its name, this also logs accepted frames on the diagnostic path, using the
     * identity's own match and reason.
     */
    fun logFrameRejected(
        identity: CameraFrameIdentity,
        imageCount: Long,
    ) {
        logger.info(
            "frameDiag stage=source side=${CameraSourceFrameSide.YUV.diagnosticName} count=$imageCount " +
                "frame=${identity.frameIndex} tsNs=${identity.timestampNs} " +
                "generation=${identity.generation} match=${identity.match.diagnosticName} " +
                "reason=${identity.reason.diagnosticName}",
        )
    }

    /**
     * Caches an exact frame under its timestamp and then notifies exactListener. A frame that is
     * no longer current is released at once, and the listener is not called.
     */
    fun deliverExactFrame(
        entry: CacheEntry,
        version: Long,
        gen: Long,
    ) {
        // This check repeats the one in handleImage because a frame sink may call this later,
        // after the session or config has changed.
        if (!isCurrent(version, gen)) {
            entry.onRelease()
            return
        }
        synchronized(frameCache.lock) {
            // A second frame with the same timestamp replaces the first. The old entry is released
            // and counted in missCount, which is reported as replacementEvictions.
            val replaced = frameCache.entries.put(entry.timestampNs, entry)
            if (replaced != null) {
                frameCache.totalBytes -= replaced.bytes.size.toLong()
                frameCache.missCount += 1
                replaced.onRelease()
            }
            frameCache.totalBytes += entry.bytes.size.toLong()
            // Keep at most 12 exact frames, evicting the oldest first.
            while (frameCache.entries.size > 12) {
                val iterator = frameCache.entries.entries.iterator()
                if (!iterator.hasNext()) {
                    break
                }
                val eldest = iterator.next().value
                iterator.remove()
                frameCache.totalBytes -= eldest.bytes.size.toLong()
                frameCache.putCount += 1
                eldest.onRelease()
            }
            // entryCount and hitCount are high-water marks for the entry count and the total
            // bytes. They are reported as peakSize and peakBytes.
            frameCache.entryCount =
                maxOf(
                    frameCache.entryCount,
                    frameCache.entries.size,
                )
            frameCache.hitCount =
                maxOf(
                    frameCache.hitCount,
                    frameCache.totalBytes,
                )
        }
        // The listener gets only the timestamp key and runs outside the cache lock. Its exceptions
        // are logged and swallowed.
        runCatching { exactListener?.invoke(entry.timestampNs) }
            .onFailure { error ->
                logger.info(
                    "exact listener failed frame=${entry.frameIndex} tsNs=${entry.timestampNs} " +
                        "generation=${entry.generation} reason=listener-exception " +
                        "${error.javaClass.simpleName}: ${error.message ?: "-"}",
                )
            }
    }

    /**
     * Null is ignored. Session state is reset only when the given reader is the installed one, so
     * a stray reader is released without closing the session.
     */
    fun releaseReader(reader: ImageReader?) {
        if (reader == null) {
            return
        }

        // This is checked before release, and closeSession runs in finally, so the reset happens
        // even if releasing throws.
        val reservedReleased = readerSlot.installed === reader
        try {
            readerSlot.release(reader)
        } finally {
            if (reservedReleased) {
                closeSession()
            }
        }
    }

    fun closeSession() {
        val generationBefore = generation
        // Advancing the generation makes isCurrent reject every frame still in flight from the old
        // reader.
        generation = frameTimeline.advanceGeneration()
        if (readerSlot.installed != null) {
            logger.info(
                "close imageCount=$imageCount callbackCount=$callbackCount " +
                    "generation=$generationBefore nextGeneration=$generation",
            )
        }
        imageCount = 0
        callbackCount = 0
        sequence.set(0)
        imageTiming.reset()
        callbackTiming.reset()
        // Only each histogram's count and write position are reset, so its old samples are simply
        // ignored.
        stageTimers.values.forEach { histogram ->
            synchronized(histogram) {
                histogram.count = 0
                histogram.next = 0
            }
        }
        // This turns off GPU demand and bumps configVersion if it was on, while NV21 demand
        // survives the close. The cache and pool are then emptied.
        setExactGpuDemand(false)
        lastTimestamp = 0
        missedFrames = 0
        staleFrames = 0
        nv21Failures = 0
        observerFailures = 0
        clearFrameCache()
        bufferPool.clear()
        imageWidth = 0
        imageHeight = 0
        imageFormat = 0
        planeLayout0 = null
        planeLayout1 = null
        planeLayout2 = null
    }

    /**
     * configVersion changes only on a real transition, but turning demand off always clears the
     * cache.
     */
    fun setExactNv21Demand(required: Boolean) {
        if (exactNv21Demand != required) {
            exactNv21Demand = required
            configVersion += 1
        }
        // The pool is kept while an observer exists, since that observer's frames still borrow
        // plane and NV21 arrays from it.
        if (!required) {
            clearFrameCache()
            if (exactObserver == null) {
                bufferPool.clear()
            }
        }
        logger.info(
            "setExactNv21Demand required=$required reserved=$exactGpuDemand reader=${readerSlot.installed != null}",
        )
    }

    /**
     * Fills output from a YUV_420_888 image with no crop. It returns null on another format, a
     * partial crop rect, or a RuntimeException inside the converter. Other throwables reach the
     * catch in handleImage.
     */
    fun Image.convertToNv21(output: ByteArray): ByteArray? {
        if (format != ImageFormat.YUV_420_888) {
            return null
        }
        val crop = cropRect
        // Only a crop equal to the full width and height is converted. Any other crop rect skips
        // conversion and is logged.
        if (crop.left != 0 || crop.top != 0 || crop.right != width || crop.bottom != height) {
            logger.info(
                "convert skipped size=${width}x$height crop=$crop reason=exact-texture-crop-unknown",
            )
            return null
        }

        var converted: ByteArray? = null
        try {
            val planeValues =
                planes.map { plane ->
                    YuvPlaneBuffer(
                        rowStride = plane.rowStride,
                        pixelStride = plane.pixelStride,
                        buffer = plane.buffer,
                    )
                }
            // A positive result asks for a pooled scratch array of that many bytes. That array is
            // returned in the inner finally whether conversion succeeds or throws.
            val rowPadding =
                Nv21Converter.planeBytesNeeded(
                    planes = planeValues,
                    width = width,
                    height = height,
                )
            val packedPlaneBuffer =
                if (rowPadding > 0) {
                    bufferPool.getBuffer(rowPadding)
                } else {
                    null
                }
            try {
                converted =
                    Nv21Converter.convertPlanes(
                        width = width,
                        height = height,
                        planes = planeValues,
                        output = output,
                        planeScratch = packedPlaneBuffer,
                    )
            } finally {
                packedPlaneBuffer?.let(bufferPool::releaseBuffer)
            }
        } catch (error: RuntimeException) {
            // A failed conversion leaves the result null and is reported below.
        }
        // The failure line is logged only when the image had at least three planes.
        if (converted == null && format == ImageFormat.YUV_420_888 && planes.size >= 3) {
            logger.info("convert failed size=${width}x$height planes=${planes.size}")
        }
        return converted
    }

    /**
     * Copies each plane into a pooled array of its remaining size. On success the caller owns
     * every array. On any failure all arrays taken so far are returned to the pool and the error
     * is rethrown.
     */
    fun Image.copyPlanes(pool: ByteArrayPool): ArrayList<CopiedPlane> {
        val copies = ArrayList<CopiedPlane>(planes.size)
        return try {
            planes.forEach { plane ->
                val source = plane.buffer.asReadOnlyBuffer()
                val droppedPoolCopy = pool.getBuffer(source.remaining())
                val copy = droppedPoolCopy
                runCatching {
                    source.get(copy)
                    copiedBytes.addAndGet(copy.size.toLong())
                    CopiedPlane(
                        bytes = copy,
                        rowStride = plane.rowStride,
                        pixelStride = plane.pixelStride,
                    )
                }.onFailure {
                    // A copy that failed partway is returned here, before getOrThrow rethrows the
                    // error to the outer catch.
                    pool.releaseBuffer(copy)
                }.onSuccess(copies::add)
                    .getOrThrow()
            }
            copies
        } catch (error: Throwable) {
            // The copies added so far are returned here, so a thrown copy failure leaves no pooled
            // arrays outstanding.
            copies.forEach { pool.releaseBuffer(it.bytes) }
            throw error
        }
    }

    /**
     * Does nothing if the flag is unchanged. Otherwise it bumps configVersion, and if exact mode
     * is now off, it releases the cached frames.
     */
    fun setExactGpuDemand(required: Boolean) {
        if (exactGpuDemand == required) return
        exactGpuDemand = required
        configVersion += 1
        if (!isExactActive()) clearFrameCache()
    }

    /** The installed reader; release closes a reader and empties the slot when the slot held it. */
    class ReaderSlot {
        @Volatile
        var installed: ImageReader? = null

        fun release(reader: ImageReader) {
            if (installed === reader) installed = null
            reader.close()
        }
    }

    private val CameraYuvOutputMode.includesNv21 get() = this == CameraYuvOutputMode.PLANES_AND_NV21
    private val CameraYuvOutputMode.includesPlanes get() = true

    companion object {
        /**
         * capacityBytes is the plane buffer's remaining byte count at the time of the call.
         */
        @JvmStatic
        fun createPlaneLayout(plane: Image.Plane): YuvPlaneDebugInfo =
            YuvPlaneDebugInfo(
                rowStride = plane.rowStride,
                pixelStride = plane.pixelStride,
                capacityBytes = plane.buffer.remaining(),
            )
    }
}
