/*
 * Pairs camera texture timestamps with image frames and hands them out as video frames, with one
 * lock guarding all state. createSegment looks up the texture identity for a capture timestamp,
 * checks that its generation is still current, and caches it under that timestamp together with a
 * new timeline. getFrame later resolves the same timestamp, confirms that the frame's generation,
 * index and timestamp match the cached texture, checks delivery order, and wraps the frame data.
 * Every entry point first requires the caller's token to equal currentToken. shouldUseFrame starts
 * an asynchronous YUV switch and reports when it has completed.
 */
package unnamed

import com.yy.yycampro.video.api.VideoPixelFormat
import com.yy.yycampro.video.api.VideoTimeDomain
import java.util.concurrent.CompletableFuture

class Camera2TextureCache(
    val frameGenerationProvider: () -> Long,
    private val textureLookup: (Long) -> CameraFrameIdentity,
    private val deliveryCheck: (CameraFrameIdentity) -> CameraFrameIdentity,
    private val frameLookup: (Long) -> CacheEntry?,
    private val yuvSwitcher: (Boolean, Runnable) -> CompletableFuture<*>,
    val frameDispatcher: (Any?) -> Any?
) : VideoFrameProvider {

    val lock = Any()
    /**
     * Insertion-ordered and keyed by capture timestamp, so the first key is the oldest entry and
     * is the one evicted in createSegment.
     */
    val entries = LinkedHashMap<Long, Pair<CameraFrameIdentity, FrameIdentity>>()
    var currentToken: VideoInputToken? = null
    /**
     * Numbers each YUV switch request, so a late completion from an older request cannot mark a
     * newer one ready.
     */
    var requestSeq = 0L
    /**
     * Null until the first request, so the first shouldUseFrame call always starts a switch.
     */
    var lastYuvRequest: Boolean? = null
    var lastTimestamp = -1L
    var yuvReady = false
    var yuvError: Throwable? = null

    override fun getFrame(token: VideoInputToken, textureTimestampNs: Long): FrameResult = synchronized(lock) {
        if (currentToken != token) return FrameResult.Error("Camera2 input token expired")

        val (textureIdentity, frameIdentity) = entries[textureTimestampNs]
            ?: return FrameResult.Error("Camera2 texture identity missing")

        // Rejects entries cached under an older reader generation. For example, an entry cached at
        // generation 3 fails once the provider returns 4.
        if (textureIdentity.generation != frameGenerationProvider()) {
            return FrameResult.Error("Camera2 reader generation changed")
        }

        // When no image frame exists yet for this timestamp, the result is Missing rather than an
        // error, and nothing needs releasing.
        val frame = frameLookup(textureTimestampNs)
            ?: return FrameResult.Missing

        // From here on a frame is held, so every rejection path releases it before returning.
        if (frame.generation != textureIdentity.generation || frame.frameIndex != textureIdentity.frameIndex || frame.timestampNs != textureTimestampNs) {
            frame.onRelease()
            return FrameResult.Error("Camera2 exact frame identity mismatch")
        }

        val deliveryIdentity = deliveryCheck(textureIdentity)

        if (deliveryIdentity.accepted.not()) {
            frame.onRelease()
            return FrameResult.Error("Camera2 texture delivery order rejected")
        }

        // If building the result throws, the frame is released before rethrowing. On success,
        // releasing is left to the VideoFrame's onReleased.
        try {
            return FrameResult.Frame(
                VideoFrame(frameIdentity, frame.width, frame.height, VideoPixelFormat.NV21, frame.bytes, finish = frame.onRelease),
                null
            )
        } catch (throwable: Throwable) {
            frame.onRelease()
            throw throwable
        }
    }

    override fun onFrameReleased(token: VideoInputToken, extra: ((VideoInputToken) -> Unit)?) {
        // The token is compared under the lock, but the dispatcher is called outside it.
        val isCurrent = synchronized(lock) { currentToken == token }
        if (!isCurrent) return
        // Passes null when extra is null. Otherwise it passes a lambda that invokes extra with
        // this token.
        frameDispatcher(extra?.let { { it(token) } })
    }

    override fun createSegment(
        token: VideoInputToken,
        captureStartRealtimeNs: Long,
        requestFrameDeltaNs: Long,
        requestElapsedDelta: VideoTimeDomain
    ): FrameIdentity? = synchronized(lock) {
        if (currentToken != token) return null
        // This check runs only after the token match, so an expired token returns null even when
        // the arguments are invalid.
        require(captureStartRealtimeNs > 0L && requestElapsedDelta == VideoTimeDomain.MONOTONIC) {
            "Camera2 时间戳或时间域无效"
        }
        val generation = frameGenerationProvider()

        // An entry cached in the same generation is reused, so repeated calls for one timestamp
        // return the same timeline.
        entries[captureStartRealtimeNs]?.let { (textureIdentity, frameIdentity) ->
            if (textureIdentity.generation == generation) return frameIdentity
        }

        val textureIdentity = textureLookup(captureStartRealtimeNs)

        // The generation is read again after textureLookup, so a change during the lookup discards
        // both the result and any stale entry.
        if (textureIdentity.accepted.not() || textureIdentity.generation != generation || frameGenerationProvider() != generation) {
            entries.remove(captureStartRealtimeNs)
            return null
        }

        val timeline = FrameIdentity(
            token = token,
            frameId = textureIdentity.frameIndex,
            timestampNs = captureStartRealtimeNs,
            timeDomain = VideoTimeDomain.MONOTONIC,
            receivedAtNs = requestFrameDeltaNs
        )

        // Putting an existing key again keeps its original position, so its eviction order does
        // not change.
        entries[captureStartRealtimeNs] = textureIdentity to timeline

        // Keep at most 32 entries, dropping the oldest first.
        while (entries.size > 32) {
            entries.remove(entries.keys.first())
        }
        return timeline
    }

    override fun shouldUseFrame(token: VideoInputToken, needLegacyYuv: Boolean): Boolean {
        synchronized(lock) {
            if (currentToken != token) throw IllegalStateException("Camera2 input token expired")

            val currentFrameTimestamp = frameGenerationProvider()

            // A new switch is requested only when the YUV need or the generation has changed since
            // the last call. Otherwise the stored ready flag and error are reported.
            if (lastYuvRequest != needLegacyYuv || lastTimestamp != currentFrameTimestamp) {
                lastYuvRequest = needLegacyYuv
                lastTimestamp = currentFrameTimestamp
                yuvReady = false
                yuvError = null

                val seq = ++requestSeq

                val onYuvReady = Runnable {
                    synchronized(lock) {
                        // Ignores the completion if the token changed, a newer request was issued,
                        // or the generation moved on.
                        if (currentToken != token || seq != requestSeq || lastTimestamp != currentFrameTimestamp) return@Runnable

                        yuvReady = true
                    }
                }

                // The completion may run on another thread, which is why both branches take the
                // lock. A failure is stored and thrown by this call and later ones until a new
                // request clears it.
                yuvSwitcher(needLegacyYuv, onYuvReady).whenComplete { _, throwable ->
                    if (throwable != null) {
                        synchronized(lock) {
                            if (currentToken == token && seq == requestSeq && lastTimestamp == currentFrameTimestamp) {
                                yuvError = throwable
                            }
                        }
                    } else {
                        onYuvReady.run()
                    }
                }
            }

            yuvError?.let { throw IllegalStateException("Camera2 YUV 需求切换失败", it) }
            // Stays false until the switch completes, so callers poll this method.
            return yuvReady
        }
    }

    class Placeholder
}
