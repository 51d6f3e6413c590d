/*
 * Listens to an ExoPlayer on behalf of a MediaPlayerSource. It keeps source.position in step with
 * the player and logs state changes and first frames. On a playback error, it either schedules a
 * recovery on the player thread or hands the failure to the source's stream manager.
 */
package unnamed

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import tv.athena.klog.api.KLog

private const val TAG = "Media3VideoStreamSource"

class Media3PlayerListener(
    val source: ExoPlayerVideoStreamSource,
    val player: ExoPlayer
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // The cached position is refreshed first so the logged value is current. If source.player
        // is null, the last cached value is logged instead.
        source.player?.let {
            source.position = it.currentPosition
        }
        val currentSourceId = source.sourceId
        val playWhenReady = source.player?.playWhenReady
        val positionMs = source.position
        val path = source.path
        KLog.i(
            TAG,
            "onPlaybackStateChanged sourceId=$currentSourceId state=$playbackState playWhenReady=$playWhenReady positionMs=$positionMs path=$path"
        )
    }

    override fun onPlayerError(error: PlaybackException) {
        KLog.e(
            TAG,
            "player error, sourceId=${source.sourceId}, path=${source.path}",
            error
        )
        // Retry up to 5 times unless the source was released or has no path
        if (!source.released && source.path != null && source.streamState < 5) {
            // streamState serves as the failure counter and nothing here resets it. At 4 the error
            // is still retried and the counter becomes 5, so the next error goes to onSourceError.
            val failedCount = ++source.streamState
            val resumePositionMs = source.position
            val currentSourceId = source.sourceId
            val path = source.path
            val playWhenReady = player.playWhenReady
            KLog.i(
                TAG,
                "auto recover after player error, sourceId=$currentSourceId attempt=$failedCount resumePositionMs=$resumePositionMs path=$path playWhenReady=$playWhenReady"
            )
            // The recovery gets the position captured before the error, so playback can resume
            // from there.
            source.runOnPlayerThread { p ->
                p.seekTo(resumePositionMs)
                p.prepare()
            }
            return
        }
        // Reached when the source is released, has no path or is out of retries.
        source.streamManager.onStreamError(source.sourceId, error)
    }

    override fun onRenderedFirstFrame() {
        source.player?.let {
            source.position = it.currentPosition
        }
        val currentSourceId = source.sourceId
        val positionMs = source.position
        val path = source.path
        KLog.i(
            TAG,
            "onRenderedFirstFrame sourceId=$currentSourceId positionMs=$positionMs path=$path"
        )
    }

    override fun onEvents(player: Player, events: Player.Events) {
        // Uses the callback's player rather than source.player, so the position is updated after
        // every event batch.
        source.position = player.currentPosition
    }
}
