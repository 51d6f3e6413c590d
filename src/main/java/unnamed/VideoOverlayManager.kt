/*
 * Tracks video overlay sources by id across concurrent maps of players, overlay state, shared
 * clocks and surface owners. It hands surfaces to players under an ownership rule and maps a
 * global output switch to per-player volume. It also toggles audio mixing and sums capacity from
 * source metadata. Each source's playing flag is derived from its visibility and the paused-stream
 * flag, and that flag then drives play or pause. Positions come from the shared clock when one
 * exists and from the player otherwise.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.view.Surface
import com.yy.yycampro.home.impl.thunder.texture.video.VideoStreamSurfaceOwner
import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

class VideoOverlayManager(
    application: Application
) : MediaPlayer2.MediaPlayerCallbacks {

    class Marker

    /**
     * Only the application context is kept, so no activity is retained through this manager.
     */
    private val context = application.applicationContext
    private val players = ConcurrentHashMap<Long, MediaPlayer2>()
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
     * Writes the global flag, then sets each player's volume to 1.0 only when output is enabled
     * and its source allows stream output, otherwise 0.0. For example, enabled=true with
     * allowStreamPlayerOutput=false still gives 0.0, and a player with no state also gets 0.0.
     */
    fun setStreamPlayerOutputEnabled(enabled: Boolean) {
        val wasOutputEnabled = AudioState2.outputEnabled
        val streamVolume = if (enabled) 1.0f else 0.0f

        AudioState2.outputEnabled = enabled

        players.forEach { (sourceId, player) ->
            val state = sources[sourceId]
            val volume = if (state?.allowStreamPlayerOutput == true) streamVolume else 0.0f
            sources[sourceId]?.volume = volume

            player.setVolume(volume)
        }
        KLog.i(
            "VideoOverlayManager",
            "setStreamPlayerOutputEnabled enabled=$enabled affected=${sources.values.joinToString { summarizeState(it) }}"
        )
    }


    fun setThunderAudioMixEnabled(enabled: Boolean) {
        AudioState2.thunderMixEnabled = enabled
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
            hasHighFpsSource = metaList.any { it.video.fps > 30 },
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
            "z=${state.zOrder} rotation=${state.rotation} meta=${state.meta.video.width}x${state.meta.video.height}@${state.meta.video.fps}"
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
