/*
 * Keeps the dialog's time label and player position in step with a seek bar whose progress is read
 * as thousandths of durationMs.
 */
package unnamed

import android.widget.SeekBar
import androidx.media3.common.Player
import com.yy.yycampro.home.main.resourcelibrary.official.MaterialVideoPlayDialog
import tv.athena.klog.api.KLog

/**
 * 播放进度条拖动监听器：处理 seek 开始/结束与进度变更时的时间显示更新。
 */
class PlaybackSeekListener(
    private val owner: MaterialVideoPlayDialog,
) : SeekBar.OnSeekBarChangeListener {
    /**
     * Only user drags update the label; for example progress 250 with durationMs 60000 formats
     * 15000 ms.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            val dur = owner.durationMs
            if (dur > 0) owner.binding?.timeText?.text =
                MaterialVideoPlayDialog.formatTime(progress * dur / 1000)
        }
    }

    /**
     * isSeeking stays true until release, and the controls' auto-hide is cancelled meanwhile.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
        owner.isSeeking = true
        owner.cancelControlsHide()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        owner.isSeeking = false
        owner.scheduleControlsHide()
        // The player seeks only on release and only when the duration is positive.
        val dur = owner.durationMs
        if (dur > 0) {
            val pos = (seekBar.progress * dur) / 1000
            KLog.i(owner.TAG, "seek to $pos / $dur")
            val player: Player? = owner.player
            player?.seekTo(pos)
        }
    }
}
