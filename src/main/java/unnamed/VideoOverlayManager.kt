/*
 * Tracks video overlay sources by id across concurrent maps of players, overlay state, shared
 * clocks and surface owners. It hands surfaces to players under an ownership rule and maps a
 * global output switch to per-player volume. It also toggles audio mixing and sums capacity from
 * source metadata. Each source's playing flag is derived from its visibility and the paused-stream
 * flag, and that flag then drives play or pause. Positions come from the shared clock when one
 * exists and from the player otherwise. addSource registers a source with its ExoPlayer, the
 * layout, volume and visibility setters update it, and removeSource drops it again.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.Surface
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.yy.yycampro.home.impl.thunder.texture.video.VideoCapacityRejectReason
import com.yy.yycampro.home.impl.thunder.texture.video.VideoStreamSurfaceOwner
import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

class VideoOverlayManager(
    application: Application
) : VideoOverlayPlayer.MediaPlayerCallbacks {

    class Marker

    /**
     * Only the application context is kept, so no activity is retained through this manager.
     */
    private val context = application.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    private val players = ConcurrentHashMap<Long, VideoOverlayPlayer>()
    val sources = ConcurrentHashMap<Long, VideoOverlayState>()
    /**
     * When a source has an entry here, its position comes from this clock rather than from the
     * player.
     */
    private val sharedClocks = ConcurrentHashMap<Long, WrappingTimer>()
    /**
     * Holds the last owner that attached a non-null surface, which is used to reject detaches from
     * other owners.
     */
    private val surfaceOwners = ConcurrentHashMap<Long, VideoStreamSurfaceOwner>()
    val throttledLog = ThrottledLogger()
    val audioMixer = AudioMixer()

    /**
     * Rate-limits logging per tag to one message every 2000 ms, e.g. calls at 0, 1500 and 2100 ms
     * log at 0 and 2100. Output always uses the fixed manager tag; the tag argument only keys the
     * timer.
     */
    class ThrottledLogger {
        private val lastLogTimes = ConcurrentHashMap<String, Long>()
        fun log(tag: String, message: String) {
            val now = System.currentTimeMillis()
            if (now - (lastLogTimes[tag] ?: 0L) >= 2000L) {
                lastLogTimes[tag] = now
                KLog.i("VideoOverlayManager", message)
            }
        }
    }

    @Volatile
    private var extras: Map<String, Any> = emptyMap()

    /**
     * Read in updateSharedPlaying; while true, sources that are only stream-visible stop playing.
     */
    @Volatile
    var streamPaused = false
        private set

    @Volatile
    var startLiveType = 0

    @Volatile
    private var statusText: String? = null

    /**
     * A non-null surface always takes ownership. A null surface detaches only when the caller is
     * the recorded owner or no owner exists, so a late release by an old owner cannot strip a
     * surface that a newer owner attached. Player errors are logged, not thrown.
     */
    fun attachSurface(
        sourceId: Long,
        surface: Surface?,
        owner: VideoStreamSurfaceOwner
    ) {
        val state = sources[sourceId]
        val shouldAttach = surface != null
        val currentOwner = surfaceOwners[sourceId]

        val stateSnapshot = state?.let { describeState(it) }

        KLog.i(
            "VideoOverlayManager",
            "attachSurface sourceId=$sourceId owner=$owner attached=$shouldAttach currentOwner=$currentOwner state=$stateSnapshot"
        )

        try {
            if (surface != null) {
                surfaceOwners[sourceId] = owner
                // With no player yet, ownership is still recorded.
                players[sourceId]?.setSurface(surface)
            } else {
                val detachOwner = surfaceOwners[sourceId]
                if (detachOwner != null && detachOwner !== owner) {
                    KLog.i(
                        "VideoOverlayManager",
                        "attachSurface detach ignored sourceId=$sourceId detachOwner=$owner currentOwner=${surfaceOwners[sourceId]}"
                    )
                    return
                }
                surfaceOwners.remove(sourceId)
                players[sourceId]?.setSurface(null)
            }
            KLog.i(
                "VideoOverlayManager",
                "attachSurface applied sourceId=$sourceId owner=$owner attached=${surface != null} missingSource=${players[sourceId] == null}"
            )
        } catch (t: Throwable) {
            KLog.e(
                "VideoOverlayManager",
                "attachSurface failed sourceId=$sourceId owner=$owner attached=${surface != null}",
                t
            )
        }
    }

    /**
     * Writes the global flag, then sets each player's volume to its source's volume only when output is enabled
     * and its source allows stream output, otherwise 0.0. For example, enabled=true with
     * allowStreamPlayerOutput=false still gives 0.0, and a player with no state also gets 0.0.
     */
    fun setStreamPlayerOutputEnabled(enabled: Boolean) {
        val wasOutputEnabled = VideoMaterialSwitches.outputEnabled
        val streamVolume = if (enabled) 1.0f else 0.0f

        VideoMaterialSwitches.outputEnabled = enabled

        players.forEach { (sourceId, player) ->
            val state = sources[sourceId]
            val volume = if (state?.allowStreamPlayerOutput == true) streamVolume * (state?.volume ?: 0.0f) else 0.0f

            player.setVolume(volume)
        }
        KLog.i(
            "VideoOverlayManager",
            "setStreamPlayerOutputEnabled enabled=$enabled affected=${sources.values.joinToString { summarizeState(it) }}"
        )
    }


    fun setThunderAudioMixEnabled(enabled: Boolean) {
        VideoMaterialSwitches.thunderMixEnabled = enabled
        // Disabling also clears the mixer.
        with(audioMixer) {
            this.enabled = enabled
            if (!enabled) clearAll()
            KLog.i("VideoMaterialAudioMixer","setEnabled enabled=$enabled sources=${sources.size}")
        }
        KLog.i(
            "VideoOverlayManager",
            "setThunderAudioMixEnabled enabled=$enabled sources=${players.size} states=${sources.values.joinToString { describeState(it) }}"
        )
    }

    /**
     * An empty map yields a count of 0, false and a unit sum of 0; any source above 30 fps sets
     * the high frame rate flag.
     */
    fun getStats(): VideoCapacitySnapshot {
        val metaList = sources.values.map { it.meta }
        return VideoCapacitySnapshot(
            currentCount = sources.size,
            hasHighFpsSource = metaList.any { it.fps > 30f },
            totalCost = metaList.sumOf { VideoCapacityPolicy.estimateCapacityUnits(it) },
        )
    }

    /**
     * Under the clock's lock, it adds the time since lastTick (clamped at 0) to accumulated when
     * the clock is running and passes the total to wrap. For example, accumulated 4000, lastTick
     * 10000 and now 10500 give wrap(4500). With no clock it uses the player's position, and 0 when
     * there is no player either.
     */
    fun getPosition2(sourceId: Long): Long {
        val clock = sharedClocks[sourceId]
        if (clock != null) {
            return synchronized(clock) {
                clock.timeProvider.invoke().toLong().let { now ->
                    val acc = clock.accumulated
                    clock.wrap(if (clock.running) acc + (now - clock.lastTick).coerceAtLeast(0L) else acc)
                }
            }
        }
        val player = players[sourceId]
        return player?.getPosition() ?: 0L
    }

    /**
     * The player and state stay in their maps; only the flag and the mixer entry change.
     */
    fun onStreamError(sourceId: Long, error: Throwable) {
        sources[sourceId]?.streamError = true
        audioMixer.clearSource(sourceId)
        KLog.e(
            "VideoOverlayManager",
            "stream source error, sourceId=$sourceId state=${sources[sourceId]?.let { describeState(it) }}",
            error,
        )
    }

    /**
     * Without a clock, this seeks the player to its own current position.
     */
    fun seekStreamToSharedPosition(sourceId: Long) {
        val clockPosition = getPosition2(sourceId)
        players[sourceId]?.seekTo(clockPosition)
        sources[sourceId]?.positionMs = clockPosition
        KLog.i(
            "VideoOverlayManager",
            "seekStreamToSharedPosition sourceId=$sourceId positionMs=$clockPosition state=${sources[sourceId]?.let { describeState(it) }}"
        )
    }



    /**
     * Recomputes every state's flag and clock first, then starts or pauses each player, so all
     * flags are settled before any player call.
     */
    fun onStartLiveTypeChanged(type: Int) {
        startLiveType = type
        sources.values.forEach { state ->
            state.startLiveType = type
            updateSharedPlaying(state)
        }
        sources.values.forEach { state ->
            players[state.sourceId]?.let { player ->
                if (state.playing) player.play() else player.pause()
            }
        }
        KLog.i(
            "VideoOverlayManager",
            "onStartLiveTypeChanged type=$type paused=false states=${
                sources.values.joinToString { describeState(it) }
            }"
        )
    }

    /**
     * Pauses or resumes stream rendering, e.g. during a QR scan. Every state's flag is recomputed
     * first; then, on resume, the players whose state plays are synced to their shared position
     * and resumed, and every other player, and every player while paused, is paused.
     */
    fun setStreamRenderingPaused(paused: Boolean) {
        streamPaused = paused
        sources.values.forEach { updateSharedPlaying(it) }
        sources.values.forEach { state ->
            val player = players[state.sourceId] ?: return@forEach
            if (!paused && state.playing) {
                seekStreamToSharedPosition(state.sourceId)
                player.play()
            } else {
                player.pause()
            }
        }
        KLog.i(
            "VideoOverlayManager",
            "setStreamRenderingPaused paused=$paused states=${sources.values.joinToString { describeState(it) }}"
        )
    }

    /**
     * Registers an overlay source and starts its player: the state starts stream- and
     * locally-visible, muted, with the manager's start-live type; a shared clock wrapping at the
     * file's duration keeps its position. The ExoPlayer is built on the main looper (its
     * application thread), loops the file and taps its audio into the mixer. A player that cannot
     * be built gives DecoderCreateFailed and leaves nothing registered.
     */
    fun addSource(
        sourceId: Long,
        path: String,
        meta: VideoSourceMeta,
        allowStreamPlayerOutput: Boolean,
    ): VideoCapacityDecision {
        val state = VideoOverlayState(
            sourceId = sourceId,
            path = path,
            startLiveType = startLiveType,
            allowStreamPlayerOutput = allowStreamPlayerOutput,
            volume = 0f,
            meta = meta,
        )
        val source = try {
            ExoPlayerVideoStreamSource(context, sourceId, this).apply {
                playing = false
                setVolume(0f)
            }
        } catch (e: Exception) {
            KLog.e("VideoOverlayManager", "addSource player failed sourceId=$sourceId path=$path", e)
            return VideoCapacityDecision(false, VideoCapacityRejectReason.DecoderCreateFailed)
        }
        removeSource(sourceId)
        // The player is built before the source is published, so every player command posted
        // once the source is visible (the processor's surface attach among them) runs after it.
        mainHandler.post {
            if (source.released) return@post
            val exoPlayer = ExoPlayer.Builder(context, TeeRenderersFactory(source, context))
                .setLooper(Looper.getMainLooper())
                .build()
            exoPlayer.addListener(Media3PlayerListener(source, exoPlayer))
            exoPlayer.repeatMode = Player.REPEAT_MODE_ALL
            exoPlayer.volume = source.volume
            exoPlayer.playWhenReady = source.playing
            exoPlayer.setMediaItem(MediaItem.fromUri(path))
            exoPlayer.prepare()
            source.player = exoPlayer
            KLog.i("VideoOverlayManager", "addSource player ready sourceId=$sourceId playWhenReady=${source.playing}")
        }
        sources[sourceId] = state
        players[sourceId] = source
        sharedClocks[sourceId] = WrappingTimer(meta.durationMs)
        applyPlaying(state)
        KLog.i("VideoOverlayManager", "addSource state=${describeState(state)}")
        return VideoCapacityDecision(true)
    }

    fun bindLayer(sourceId: Long, layerId: String) {
        sources[sourceId]?.layerId = layerId
    }

    fun updateLayout(
        sourceId: Long,
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        viewWidth: Int,
        viewHeight: Int,
        rotation: Float,
        zIndex: Int,
    ) {
        val state = sources[sourceId] ?: return
        state.screenRect = RectF(left, top, left + width, top + height)
        state.viewWidth = viewWidth
        state.viewHeight = viewHeight
        state.rotation = rotation
        state.zOrder = zIndex
    }

    /**
     * The material's volume; the player sounds it only while stream player output is on and the
     * source allows it, as setStreamPlayerOutputEnabled does.
     */
    fun setVolume(sourceId: Long, volume: Float) {
        val state = sources[sourceId] ?: return
        state.volume = volume
        val audible = VideoMaterialSwitches.outputEnabled && state.allowStreamPlayerOutput
        players[sourceId]?.setVolume(if (audible) volume else 0f)
    }

    fun setLocalVisible(sourceId: Long, visible: Boolean) {
        val state = sources[sourceId] ?: return
        state.localVisible = visible
        applyPlaying(state)
    }

    fun setStreamVisible(sourceId: Long, visible: Boolean) {
        val state = sources[sourceId] ?: return
        state.streamVisible = visible
        applyPlaying(state)
    }

    /**
     * Moves the shared clock, the player and the state to positionMs (negative becomes 0); the
     * clock then counts on from there.
     */
    fun seekSource(sourceId: Long, positionMs: Long) {
        val position = positionMs.coerceAtLeast(0L)
        sharedClocks[sourceId]?.let { clock ->
            synchronized(clock) {
                clock.accumulated = clock.wrap(position)
                clock.lastTick = clock.timeProvider()
            }
        }
        players[sourceId]?.seekTo(position)
        sources[sourceId]?.positionMs = position
        KLog.i("VideoOverlayManager", "seekSource sourceId=$sourceId positionMs=$position state=${sources[sourceId]?.let { describeState(it) }}")
    }

    /**
     * Drops the source: its state (generation bumped), player (released), clock, surface owner and
     * buffered audio. Returns the removed state, if there was one.
     */
    fun removeSource(sourceId: Long): VideoOverlayState? {
        val removed = sources.remove(sourceId)?.also { it.generation++ }
        players.remove(sourceId)?.let { player ->
            runCatching { player.release() }
                .onFailure { KLog.e("VideoOverlayManager", "removeSource release failed sourceId=$sourceId", it) }
        }
        sharedClocks.remove(sourceId)
        surfaceOwners.remove(sourceId)
        audioMixer.clearSource(sourceId)
        if (removed != null) {
            KLog.i("VideoOverlayManager", "removeSource sourceId=$sourceId removed=${describeState(removed)} remaining=${sources.size}")
        }
        return removed
    }

    /** Recomputes the state's playing flag and starts or pauses its player to match. */
    private fun applyPlaying(state: VideoOverlayState) {
        updateSharedPlaying(state)
        players[state.sourceId]?.let { player -> if (state.playing) player.play() else player.pause() }
    }

    /**
     * Teardown: every player is released (a failing release is logged and the rest still run),
     * all per-source maps are emptied and the mixer's buffered audio is dropped.
     */
    fun release() {
        players.values.forEach { player ->
            runCatching { player.release() }
                .onFailure { KLog.e("VideoOverlayManager", "release player failed", it) }
        }
        players.clear()
        sources.clear()
        sharedClocks.clear()
        surfaceOwners.clear()
        audioMixer.clearAll()
        KLog.i("VideoOverlayManager", "release")
    }

    // 简要描述 source 的输出状态
    private fun summarizeState(state: VideoOverlayState): String {
        // Gives a short form for the output-switch logs, without geometry or metadata.
        return "sourceId=${state.sourceId} layerId=${state.layerId} generation=${state.generation} " +
            "allowStreamPlayerOutput=${state.allowStreamPlayerOutput} localVisible=${state.localVisible} " +
            "streamVisible=${state.streamVisible} playing=${state.playing} streamError=${state.streamError}"
    }

   /**
    * streamPaused here is the manager-wide flag, not a per-source value.
    */
   fun describeState(state: VideoOverlayState): String {
        val rect = state.screenRect
        return "sourceId=${state.sourceId} layerId=${state.layerId} generation=${state.generation} path=${state.path} " +
            "localVisible=${state.localVisible} streamVisible=${state.streamVisible} playing=${state.playing} " +
            "streamError=${state.streamError} localError=false streamPaused=$streamPaused startLiveType=${state.startLiveType} " +
            "rect=(${rect.left},${rect.top},${rect.width()}x${rect.height()}) view=${state.viewWidth}x${state.viewHeight} " +
            "z=${state.zOrder} rotation=${state.rotation} meta=${state.meta.width}x${state.meta.height}@${state.meta.fps}"
    }

    /**
     * A source plays when locally visible, or when stream-visible while the stream is not paused;
     * e.g. false, true and paused give false. The clock is switched before the flag is stored, and
     * a log line is written only on change.
     */
    private fun updateSharedPlaying(state: VideoOverlayState) {
        val oldPlaying = state.playing
        val playing = state.localVisible || (state.streamVisible && !streamPaused)
        (sharedClocks[state.sourceId])?.setRunning(playing)
        state.playing = playing
        if (oldPlaying != playing) {
            KLog.i(
                "VideoOverlayManager",
                "updateSharedPlaying playing=$playing oldPlaying=$oldPlaying state=${describeState(state)} streamRenderingPaused=$streamPaused startLiveType=$startLiveType"
            )
        }
    }

}
