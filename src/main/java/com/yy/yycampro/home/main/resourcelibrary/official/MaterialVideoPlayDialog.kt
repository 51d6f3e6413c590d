/*
 * Plays one local video file in a full-screen dialog, using ExoPlayer on a TextureView, with play
 * and pause, a seek bar, time labels, controls that hide on their own and an orientation toggle.
 * onCreate reads the path from the arguments. onViewCreated wires the listeners, records the host
 * orientation and checks the file before startPlayer builds the player. The player's listener
 * drives the loading spinner, the icons and the layout, while a coroutine polls the position every
 * 200 ms into a seek bar scaled 0..1000. applyVideoLayout is called from insets, container layout
 * changes and video size changes. onDestroyView cancels both jobs, restores the recorded host
 * orientation and releases the player.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import com.yy.yycampro.baselib.framework.baseview.BaseDialogFragment
import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import com.yy.yycampro.baselib.utils.appinfo.YyCamActivityManager
import com.yy.yycampro.baselib.utils.ext.setFullScreen
import com.yy.yycampro.home.R
import com.yy.yycampro.home.databinding.DialogMaterialVideoPlayBinding
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtil

class MaterialVideoPlayDialog : BaseDialogFragment() {
    private var binding: DialogMaterialVideoPlayBinding? = null
    private var player: ExoPlayer? = null
    /**
     * Polls playback position into the UI; it is replaced in startPlayer and cancelled in
     * onDestroyView.
     */
    private var progressJob: Job? = null
    /**
     * At most one pending auto-hide: scheduleControlsHide cancels the previous job before
     * launching a new one.
     */
    private var hideJob: Job? = null
    /**
     * True between the start and stop of a seek-bar touch; while set, updateProgress leaves the
     * thumb alone and the auto-hide does nothing.
     */
    private var dragging = false
    /**
     * Both stay 0 until onVideoSizeChanged, and applyVideoLayout returns early while either is 0.
     */
    private var videoWidth = 0
    private var videoHeight = 0

    // 记录宿主原先的方向，关闭时据此恢复
    private var hostLandscape: Boolean? = null

    /**
     * Stays empty when the argument is missing, which makes onViewCreated show the error toast and
     * dismiss.
     */
    private var path: String = ""

    /** 上一次应用的布局 key，未变化时跳过重新布局 */
    private var lastLayoutKey = ""
    /**
     * Taken from the system-bar insets: the bottom value is used only by the portrait layout, and
     * left/right are swapped there under RTL.
     */
    private var controlsMargin = 0
    private var startMargin = 0
    private var endMargin = 0

    override fun getTheme(): Int = R.style.dialog_style

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        path = arguments?.getString(KEY_PATH) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogMaterialVideoPlayBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onStart() {
        super.onStart()
        setFullScreen(null)
    }

    override fun onPause() {
        super.onPause()
        // Playback is not resumed on return; the user has to tap play again.
        player?.playWhenReady = false
        updatePlayIcon(false)
    }

    override fun onDestroyView() {
        progressJob?.cancel()
        progressJob = null
        hideJob?.cancel()
        hideJob = null
        // 关闭时把宿主恢复到原先的方向
        hostLandscape?.let { wasLandscape ->
            hostLandscape = null
            // hostLandscape is cleared before this lookup, so the restore runs at most once; if
            // there is no current activity, the orientation is left as it is.
            val activity = YyCamActivityManager.current ?: return@let
            if (activity.isHorizontal() != wasLandscape) {
                KLog.i(TAG, "restoreHostOrientation: back to landscape=$wasLandscape")
                if (wasLandscape) {
                    activity.switchToLandscape(false)
                } else {
                    activity.switchToPortrait(false)
                }
            }
        }
        // The field is nulled first so that updateProgress and the click handlers see no player;
        // the texture view is detached before release, and any exception is only logged so that
        // the binding is still cleared.
        player?.let {
            player = null
            try {
                binding?.videoSurface?.let { surface -> it.clearVideoTextureView(surface) }
                it.release()
            } catch (e: Exception) {
                KLog.e(TAG, "releasePlayer failed", e)
            }
        }
        // Cleared only after the release above, because that release reads binding.videoSurface.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // 系统栏占用的空间作为控制栏的边距
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // After each inset change the layout is recomputed; the insets are returned
            // unconsumed.
            controlsMargin = bars.bottom
            startMargin = bars.left
            endMargin = bars.right
            applyVideoLayout()
            insets
        }
        // Tapping either the outer container or the video area toggles the controls.
        binding?.btsStickerPreviewContainer?.setOnClickListener {
            setControlsVisible(binding?.llControl?.visibility != View.VISIBLE)
        }
        binding?.ivClose?.setOnClickListener { dismiss() }
        // 手动横屏
        binding?.ivShowFull?.setOnClickListener {
            // Does nothing when there is no current activity; otherwise it flips between portrait
            // and landscape.
            val activity = YyCamActivityManager.current ?: return@setOnClickListener
            if (activity.isHorizontal()) {
                activity.switchToPortrait(false)
            } else {
                activity.switchToLandscape(false)
            }
        }
        binding?.ivPlay?.setOnClickListener {
            val p = player ?: return@setOnClickListener
            // After the end, play restarts from 0; otherwise it toggles playWhenReady, and the
            // icon follows through onIsPlayingChanged.
            if (p.playbackState == Player.STATE_ENDED) {
                p.seekTo(0)
                p.playWhenReady = true
            } else {
                p.playWhenReady = !p.playWhenReady
            }
        }
        binding?.videoContainer?.setOnClickListener {
            setControlsVisible(binding?.llControl?.visibility != View.VISIBLE)
        }
        // Called after every container layout pass; the lastLayoutKey check in applyVideoLayout
        // stops the layoutParams assignment from requesting layout in an endless loop.
        binding?.btsStickerPreviewContainer?.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> applyVideoLayout() }
        // 进入时记录宿主原方向，关闭时恢复
        if (hostLandscape == null) {
            // Stored as false when there is no current activity; the null guard keeps the first
            // recorded value.
            hostLandscape = YyCamActivityManager.current?.isHorizontal() == true
        }
        binding?.ivShowFull?.setImageResource(if (YyCamActivityManager.current?.isHorizontal() == true) R.drawable.shrink
        else R.drawable.full_screen)

        // 进度条
        binding?.seekBar?.max = 1000
        binding?.seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Changes set by updateProgress are ignored, so only a drag updates the
                // current-time label live.
                if (!fromUser) return
                val duration = getPlayerDuration()
                if (duration > 0) {
                    binding?.tvCurTime?.text = formatTime(progress * duration / 1000)
                }
            }

            // While the thumb is held, the controls must stay visible, so the pending hide is
            // cancelled.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                dragging = true
                cancelHideControls()
            }

            // The seek happens only on release, and only when the duration is known (greater than
            // 0).
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                dragging = false
                scheduleControlsHide()
                val duration = getPlayerDuration()
                if (duration > 0) {
                    val target = seekBar.progress * duration / 1000
                    KLog.i(TAG, "seek to $target / $duration")
                    player?.seekTo(target)
                }
            }
        })
        binding?.videoSurface?.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                // Attaches the player again once a new surface exists; startPlayer also sets it
                // directly.
                binding?.videoSurface?.let { player?.setVideoTextureView(it) }
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                binding?.videoSurface?.let { player?.clearVideoTextureView(it) }
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
        // A missing or zero-length file gets a toast and a dismiss, and no player is created.
        if (path.isEmpty() || !File(path).let { it.exists() && it.length() > 0 }) {
            KLog.e(TAG, "onViewCreated: invalid path=$path")
            ToastUtil.b(R.string.material_video_play_error)
            dismiss()
            return
        }
        startPlayer(binding?.videoSurface ?: return)
    }

    private fun startPlayer(surface: TextureView) {
        KLog.i(TAG, "startPlayer: path=$path")
        // The spinner is shown and the play button hidden until the first state callback.
        binding?.ivLoading?.visibility = View.VISIBLE
        binding?.ivPlay?.visibility = View.INVISIBLE
        val p = ExoPlayer.Builder(requireContext().applicationContext).build()
        p.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                updatePlayIcon(isPlaying)
                // Controls hide on their own only while playing; when paused they stay up.
                if (isPlaying) scheduleControlsHide() else cancelHideControls()
            }

            override fun onPlaybackStateChanged(state: Int) {
                val buffering = state == Player.STATE_BUFFERING
                // The spinner is visible only in STATE_BUFFERING.
                binding?.ivLoading?.visibility = if (buffering) View.VISIBLE else View.GONE
                // 缓冲中不显示播放按钮，缓冲结束后控制栏可见时再显示
                if (buffering) {
                    binding?.ivPlay?.visibility = View.INVISIBLE
                } else if (binding?.llControl?.visibility == View.VISIBLE) {
                    binding?.ivPlay?.visibility = View.VISIBLE
                }
                if (state == Player.STATE_READY) {
                    // Set on each READY, because the duration may still be unknown (0 here) before
                    // then.
                    binding?.tvEndTime?.text = formatTime(getPlayerDuration())
                }
                // At the end the icon reverts to play, the final position is drawn and the
                // controls stay on screen.
                if (state == Player.STATE_ENDED) {
                    updatePlayIcon(false)
                    updateProgress()
                    setControlsVisible(true)
                    cancelHideControls()
                }
            }

            override fun onVideoSizeChanged(videoSize: VideoSize) {
                videoWidth = videoSize.width
                videoHeight = videoSize.height
                applyVideoLayout()
            }

            // The controls appear with the first frame and then get the usual 3 s hide timer.
            override fun onRenderedFirstFrame() {
                setControlsVisible(true)
                scheduleControlsHide()
            }

            override fun onPlayerError(error: PlaybackException) {
                KLog.e(TAG, "onPlayerError: ${error.errorCodeName}, path=$path", error)
                binding?.ivLoading?.visibility = View.GONE
                // A cache file that cannot be played is deleted; a failed delete or an exception
                // gives false and is only logged, and the dialog stays open.
                if (path.isNotEmpty() && OfficialMaterialCache.isCacheFile(path)) {
                    val delete = runCatching { File(path).delete() }.getOrDefault(false)
                    KLog.i(TAG, "dropUnplayableCache: deleted=$delete, path=$path")
                }
                ToastUtil.b(R.string.material_video_play_error)
            }
        })
        player = p
        p.setMediaItem(MediaItem.fromUri(File(path).toURI().toString()))
        p.repeatMode = Player.REPEAT_MODE_OFF
        p.setVideoTextureView(surface)
        p.prepare()
        p.playWhenReady = true

        progressJob?.cancel()
        // Runs in the view lifecycle scope, so polling also stops when the view is destroyed.
        progressJob = viewLifecycleOwner.lifecycleScope.launch(block = {
            while (isActive) {
                updateProgress()
                delay(PROGRESS_UPDATE_INTERVAL_MS)
            }
        })
    }

    private fun updateProgress() {
        if (dragging) return
        val p = player ?: return
        val duration = getPlayerDuration()
        // Clamped so that a negative position can never give a negative progress.
        val position = p.currentPosition.coerceAtLeast(0)
        binding?.tvCurTime?.text = formatTime(position)
        // Example: position 30000 ms of 120000 ms gives progress 250; an unknown duration gives 0.
        binding?.seekBar?.progress =
            if (duration > 0) (position * 1000 / duration).toInt() else 0
    }

    private fun getPlayerDuration(): Long {
        val d = player?.duration ?: 0L
        // ExoPlayer reports C.TIME_UNSET (negative) when the duration is unknown; this maps that
        // to 0, and callers treat 0 as unknown.
        return if (d > 0) d else 0
    }

    private fun formatTime(ms: Long): String {
        // Minutes do not roll over into hours: 3725000 ms is 3725 s, shown as "62:05".
        val seconds = (ms / 1000).coerceAtLeast(0)
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    private fun setControlsVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the bar measured, so applyVideoLayout can still read
        // controls.height.
        val visibility = if (visible) View.VISIBLE else View.INVISIBLE
        binding?.llControl?.visibility = visibility
        binding?.ivPlay?.visibility = visibility
    }

    private fun scheduleControlsHide() {
        cancelHideControls()
        // After 3 s the controls hide only if playback is still running and no drag is in
        // progress.
        hideJob = viewLifecycleOwner.lifecycleScope.launch(block = {
            delay(CONTROLS_AUTO_HIDE_MS)
            if (!dragging && player?.isPlaying == true) setControlsVisible(false)
        })
    }

    private fun cancelHideControls() {
        hideJob?.cancel()
        hideJob = null
    }

    private fun updatePlayIcon(playing: Boolean) {
        binding?.ivPlay?.setImageResource(if (playing) R.drawable.bottom_pause else R.drawable.bottom_start)
    }

    /**
     * 按视频原始宽高比缩放播放区域，使其完整放入可用区域；
     * 竖屏视频下方预留控制栏空间，横屏视频控制栏叠加在容器底部。
     */
    private fun applyVideoLayout() {
        val w = videoWidth
        val h = videoHeight
        if (w <= 0 || h <= 0) return
        val binding = binding ?: return
        val container = binding.btsStickerPreviewContainer ?: return
        val playView = binding.videoContainer
        val controls = binding.llControl
        val cw = container.width
        // Returns until the container has been measured; the listener runs the layout again later.
        if (cw <= 0 || container.height <= 0) return
        // A square video (w == h) counts as landscape, so its controls overlay the picture.
        val portrait = h > w
        // Example: controls 150 px high plus a 50 px inset on a 2000 px-high container leaves ch =
        // 1800.
        val reserve = if (portrait) controls.height + controlsMargin else 0
        val ch = container.height - reserve
        if (ch <= 0) return
        // Fits inside both limits: container 1080 wide, ch 1800, video 720x1280 gives min(1.5,
        // 1.40625) = 1.40625, so the target is 1012x1800.
        val scale = minOf(cw / w.toFloat(), ch / h.toFloat())
        val targetW = (w * scale).toInt()
        val targetH = (h * scale).toInt()

        // The key covers every input that changes the result here, so repeated layout callbacks
        // with the same sizes do nothing.
        val key = "${cw}x$ch-${targetW}x$targetH-$startMargin,$endMargin"
        if (key == lastLayoutKey) return
        lastLayoutKey = key
        KLog.i(
            TAG,
            "applyVideoLayout: video=${w}x$h, portrait=$portrait, available=${cw}x$ch, target=${targetW}x$targetH"
        )

        val playLp = (playView.layoutParams as? ConstraintLayout.LayoutParams) ?: return
        val controlsLp = (controls.layoutParams as? ConstraintLayout.LayoutParams) ?: return
        playLp.width = targetW
        playLp.height = targetH
        if (portrait) {
            // 竖屏：播放区贴上方，控制栏固定在底部
            playLp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            // The play area is anchored above the controls bar, so the reserved height stays below
            // the video.
            playLp.bottomToTop = R.id.llControl
            controlsLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            controlsLp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            controlsLp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            controlsLp.bottomMargin = controlsMargin
            // RTL 布局下交换左右边距
            val rtl = controls.layoutDirection == View.LAYOUT_DIRECTION_RTL
            controlsLp.marginStart = if (rtl) endMargin else startMargin
            controlsLp.marginEnd = if (rtl) startMargin else endMargin
        } else {
            // 横屏：控制栏叠加在容器底部
            playLp.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            playLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            // The controls are pinned to the container's bottom edges with no margins, so they sit
            // over the video area.
            controlsLp.bottomToBottom = R.id.btsStickerPreviewContainer
            controlsLp.startToStart = R.id.btsStickerPreviewContainer
            controlsLp.endToEnd = R.id.btsStickerPreviewContainer
            controlsLp.bottomMargin = 0
            controlsLp.marginStart = 0
            controlsLp.marginEnd = 0
        }
        // Reassigning the params is what requests a new layout with the changed constraints.
        playView.layoutParams = playLp
        controls.layoutParams = controlsLp
    }

    companion object {

        const val TAG = "MaterialVideoPlayDialog"
        private const val KEY_PATH = "key_path"
        /**
         * Poll interval for the position, and therefore how often the seek bar and time label
         * refresh.
         */
        private const val PROGRESS_UPDATE_INTERVAL_MS = 200L
        /**
         * Time in milliseconds that the controls stay up while playing before they hide.
         */
        private const val CONTROLS_AUTO_HIDE_MS: Long = 3000
    }
}
