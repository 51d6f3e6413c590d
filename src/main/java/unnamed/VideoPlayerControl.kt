/*
 * Adapts two video views and a widget to PlayerControl. Position, seeking, volume and preview go
 * directly to primaryView. Play and pause are posted to secondaryView's queue as a
 * ViewActionRunnable on widgetView, so they run after this call returns, not during it.
 */
package unnamed

import com.yy.yycampro.home.main.resourcelibrary.workspace.CustomVideoView
import com.yy.yycampro.home.main.resourcelibrary.workspace.widgetview.VideoWidgetView

class VideoPlayerControl(
    val primaryView: CustomVideoView,
    val secondaryView: CustomVideoView,
    val widgetView: VideoWidgetView
) : PlayerControl {

    override fun getCurrentPosition(): Long = primaryView.getCurrentPosition()

    override fun seekTo(positionMs: Long) {
        primaryView.seekTo(positionMs)
    }

    override fun setPlayWhenReady(shouldPlay: Boolean) {
        secondaryView.post(ViewActionRunnable(15, widgetView, shouldPlay))
    }

    override fun setVolume(volume: Float) {
        primaryView.setVolume(volume)
    }

    override fun seek(value: Long, flag: Boolean) {
        primaryView.setPreviewEnabled(value, flag)
    }
}
