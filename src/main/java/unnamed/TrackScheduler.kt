/*
 * The audio side of a video session: it keeps the file audio track of the input that plays now
 * apart from the one being prepared (a binding ties a source's prepared track to the input token
 * that plays it), runs its steps one after another (enqueue), and ends the current delivery before
 * an input changes (drain). state tells the capture service what file audio does: requested and
 * effective enable, the track format, packet counts, the last error.
 */
package unnamed

import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class TrackScheduler(
    @JvmField var sink: FileAudioSink?,
    enabled: Boolean
) {
    /** A source's prepared track played for one input token, from position for duration (ms). */
    class Binding(
        @JvmField val source: CacheKey,
        @JvmField val track: Any?,
        @JvmField val token: VideoInputToken?,
        @JvmField val position: Long,
        @JvmField val duration: Long
    )

    /** The audio track found for a source. */
    class PreparedTrack(@JvmField val info: Any?) {
        @JvmField var track: Any? = info
    }

    @JvmField val stateFlow = MutableStateFlow(VideoAudioSnapshot(requestedEnabled = enabled))
    val state: StateFlow<VideoAudioSnapshot> get() = stateFlow

    @JvmField @Volatile var activeBinding: Binding? = null
    @JvmField @Volatile var pendingBinding: Binding? = null
    @JvmField val sinkMap = LinkedHashMap<CacheKey, PreparedTrack>()
    @JvmField val preparedTracks = LinkedHashMap<CacheKey, PreparedTrack>()
    @JvmField val pendingKeys = LinkedHashSet<CacheKey>()

    private val lock = Any()
    private var tail: CompletableFuture<*> = CompletableFuture.completedFuture(Unit)
    private var flush: CompletableFuture<*> = CompletableFuture.completedFuture(Unit)

    /** Runs step after every step queued before it, whatever their outcome. */
    fun <T> enqueue(step: () -> Any?): CompletableFuture<T> {
        synchronized(lock) {
            @Suppress("UNCHECKED_CAST")
            val next = tail.handle { _, _ -> Unit }.thenCompose {
                val result = step()
                (result as? CompletableFuture<T>) ?: CompletableFuture.completedFuture(result as T)
            }
            tail = next
            return next
        }
    }

    /** The delivery being ended now, if any. */
    fun currentFlush(): CompletableFuture<*> = synchronized(lock) { flush }

    /** The track of source is made ready for the sink; the snapshot tells whether it plays. */
    fun prepareSink(source: CacheKey, track: PreparedTrack, enabled: Boolean): CompletableFuture<PreparedTrack> {
        preparedTracks[source] = track
        stateFlow.value = stateFlow.value.copy(
            sourceId = source.id(),
            hasFileTrack = track.info != null,
            requestedEnabled = enabled,
            effectiveEnabled = enabled && sink != null && track.info != null
        )
        return CompletableFuture.completedFuture(track)
    }

    /** The binding becomes the one that plays. */
    fun bind(binding: Binding): CompletableFuture<Binding> {
        pendingBinding = null
        activeBinding = binding
        stateFlow.value = stateFlow.value.copy(
            sourceId = binding.source.id(),
            sourceEpoch = binding.token?.sourceEpoch ?: stateFlow.value.sourceEpoch,
            transitioning = false
        )
        return CompletableFuture.completedFuture(binding)
    }

    /** Ends the current delivery: the playing binding waits as pending until the next input. */
    fun drain(): CompletableFuture<*> = enqueue<Unit> {
        pendingBinding = activeBinding ?: pendingBinding
        activeBinding = null
        stateFlow.value = stateFlow.value.copy(transitioning = true)
        val done = CompletableFuture.completedFuture(Unit)
        synchronized(lock) { flush = done }
        done
    }

    /** Drops every binding and track; the sink gets nothing more. */
    fun release(): CompletableFuture<Unit> = enqueue {
        activeBinding = null
        pendingBinding = null
        sinkMap.clear()
        preparedTracks.clear()
        pendingKeys.clear()
        stateFlow.value = stateFlow.value.copy(hasFileTrack = false, transitioning = false, effectiveEnabled = false)
        Unit
    }

    companion object {
        const val IDLE = 0
    }
}
