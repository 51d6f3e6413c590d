/*
 * Watches an ExoPlayer on behalf of a CustomVideoView and logs its state changes and errors,
 * tagged with the view's instance ID. When the first frame is rendered, it shows the view's
 * texture and hides its cover, so the cover stays on screen until real video is drawn.
 */
package unnamed

import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.yy.yycampro.home.main.resourcelibrary.workspace.CustomVideoView
import tv.athena.klog.api.KLog

class VideoPlayerListener(
        private val videoView: CustomVideoView,
        private val player: ExoPlayer
    ) : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // States outside the four known constants are logged with their raw number.
            val stateName = when (state) {
                Player.STATE_IDLE -> "IDLE"
                Player.STATE_BUFFERING -> "BUFFERING"
                Player.STATE_READY -> "READY"
                Player.STATE_ENDED -> "ENDED"
                else -> "UNKNOWN($state)"
            }
            KLog.i(
                videoView.TAG,
                "[${videoView.instanceId}] onPlaybackStateChanged: state=$stateName, playWhenReady=${player.playWhenReady}, currentPosition=${player.currentPosition}"
            )
        }

        override fun onPlayerError(error: PlaybackException) {
            // The current path is logged along with the error code and name, so the failing source
            // can be told apart.
            KLog.e(
                videoView.TAG,
                "[${videoView.instanceId}] onPlayerError: code=${error.errorCode}, name=${error.errorCodeName}, path=${videoView.currentPath}",
                error
            )
        }

        override fun onRenderedFirstFrame() {
            KLog.i(videoView.TAG, "[${videoView.instanceId}] onRenderedFirstFrame: currentPosition=${player.currentPosition}")
            // Setting full alpha reveals the texture, and hiding the cover then stops it from
            // hiding the frame.
            videoView.textureView.alpha = 1.0f
            videoView.coverView.visibility = View.GONE
        }
    }
