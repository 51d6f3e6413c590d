/*
 * Implements PlayerControl by forwarding seeking, position, seekTo and volume calls to videoView.
 * Play or pause is handled by posting a ViewActionRunnable, built with 5, debugItemView and the
 * flag, onto mainView's queue.
 */
package unnamed

import com.yy.yycampro.home.main.resourcelibrary.workspace.CustomVideoView
import com.yy.yycampro.home.main.ui.debug.DebugVideoItemView

class VideoPlayerAdapter(
    private val videoView: CustomVideoView,
    private val mainView: CustomVideoView,
    private val debugItemView: DebugVideoItemView
) : PlayerControl {
    /**
     * This seek is passed on to videoView as setPreviewEnabled with the same position and flag.
     */
    override fun seek(position: Long, enabled: Boolean) {
        videoView.setPreviewEnabled(position, enabled)
    }

    override fun setPlayWhenReady(playWhenReady: Boolean) {
        mainView.post(ViewActionRunnable(5, debugItemView, playWhenReady))
    }

    override fun getCurrentPosition(): Long {
        return videoView.getCurrentPosition()
    }

    override fun seekTo(position: Long) {
        videoView.seekTo(position)
    }

    override fun setVolume(volume: Float) {
        videoView.setVolume(volume)
    }
}
