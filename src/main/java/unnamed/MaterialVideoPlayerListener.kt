/*
 * Keeps a material video dialog's spinner, controls, title and play icon in step with media3
 * player events. Buffering shows the spinner and hides the third image, and reaching the ready
 * state puts the formatted duration in the title. When playback ends, the play icon is reset,
 * progress is refreshed and the controls are pinned visible. While the video plays, the controls
 * hide on a timer, and pausing cancels that timer. A playback error on a cached file deletes the
 * file before the failure toast is shown.
 */
package unnamed

import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import com.yy.yycampro.home.main.resourcelibrary.official.MaterialVideoPlayDialog
import java.io.File
import tv.athena.klog.api.KLog
import com.yy.yycampro.baselib.R

class MaterialVideoPlayerListener(private val fragment: MaterialVideoPlayDialog) : Player.Listener {

    override fun onPlaybackStateChanged(playbackState: Int) {
        val buffering = playbackState == Player.STATE_BUFFERING
        fragment.binding?.progressBar?.visibility = if (buffering) View.VISIBLE else View.GONE
        // When buffering ends, thirdImageView comes back only if the controls layout is visible,
        // so hidden controls stay hidden.
        fragment.binding?.let { binding ->
            if (buffering) {
                binding.thirdImageView.visibility = View.INVISIBLE
            } else if (binding.controlsLayout.visibility == View.VISIBLE) {
                fragment.binding?.thirdImageView?.visibility = View.VISIBLE
            }
        }
        if (playbackState == Player.STATE_READY) fragment.binding?.titleText?.text = MaterialVideoPlayDialog.formatTime(fragment.getDurationMs())
        if (playbackState == Player.STATE_ENDED) {
            fragment.setPlayIcon(false)
            MaterialVideoPlayDialog.updateProgress(fragment)
            fragment.setControlsVisible(true)
            // Cancelling after setControlsVisible removes any pending hide, so the controls stay
            // up at the end of playback.
            fragment.cancelControlsHide()
        }
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        fragment.setPlayIcon(isPlaying)
        if (isPlaying) fragment.scheduleControlsHide() else fragment.cancelControlsHide()
    }

    override fun onVideoSizeChanged(size: VideoSize) {
        // The size is stored before applyVideoLayout so the layout uses the new dimensions.
        fragment.videoWidth = size.width
        fragment.videoHeight = size.height
        fragment.applyVideoLayout()
    }

    override fun onRenderedFirstFrame() {
        fragment.setControlsVisible(true)
        fragment.scheduleControlsHide()
    }

    override fun onPlayerError(e: PlaybackException) {
        KLog.e(fragment.getTAG(), "onPlayerError: ${e.errorCodeName}, path=${fragment.path}", e)
        fragment.binding?.progressBar?.visibility = View.GONE
        // An empty path skips the cache check, but the toast below is still shown.
        if (fragment.path.isNotEmpty()) {
            if (OfficialMaterialCache.isCacheFile(fragment.path)) {
                // A cached file that cannot be played is deleted so it is fetched again.
                val deleted = runCatching { File(fragment.path).delete() }.getOrDefault(false)
                KLog.i(fragment.getTAG(), "dropUnplayableCache: deleted=$deleted, path=${fragment.path}")
            }
        }
        ToastUtils.showToast(R.string.xy_video_play_failed)
    }
}
