/*
 * Shows a local video file as a still cover frame, with an optional looping ExoPlayer preview
 * drawn into a TextureView under the cover. bind stores the path, extracts a frame on the IO
 * dispatcher for the cover, and then either releases the player or starts one, depending on an
 * override or the VideoMaterialSwitches config. setPreviewEnabled, setPaused, setVolume and seekTo later
 * steer that same player. Volume and the scene pause are stored, so a player created later picks
 * them up. release cancels the coroutine scope and frees the player; after it, new launches on the
 * scope do not run.
 */
package com.yy.yycampro.home.main.resourcelibrary.workspace

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadataRetriever
import android.util.AttributeSet
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.isVisible
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import unnamed.VideoMaterialSwitches
import unnamed.VideoPlayerListener

class CustomVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    companion object {
        private const val DEFAULT_POSITION = 0L
        private const val DEFAULT_SHOW_BORDER = false
        private const val DEFAULT_AUTO_PLAY = true
        private const val DEFAULT_VOLUME = 0f
    }

    val TAG = "CustomVideoView"
    /**
     * The identity hash in hex prefixes every log line, so the logs of several instances can be
     * told apart.
     */
    val instanceId: String = Integer.toHexString(System.identityHashCode(this))
    /**
     * SupervisorJob keeps one failed cover job from cancelling the others; Main is the default
     * dispatcher so that view work is safe.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var player: ExoPlayer? = null
    /**
     * The player is built from the application context rather than the view's context.
     */
    private val appContext: Context = context.applicationContext
    val coverView = ImageView(context).apply {
        setBackgroundColor(Color.TRANSPARENT)
        scaleType = ImageView.ScaleType.FIT_CENTER
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }
    val textureView: TextureView = TextureView(context).apply {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // The surface and the player can appear in either order: this listener attaches the player
        // when the surface becomes available, and startPlayer also attaches it directly.
        surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                KLog.i(TAG, "[$instanceId] onSurfaceTextureAvailable: size=${width}x${height}, player=$player")
                player?.setVideoTextureView(this@apply)
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                KLog.i(TAG, "[$instanceId] onSurfaceTextureSizeChanged: size=${width}x${height}")
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                KLog.i(TAG, "[$instanceId] onSurfaceTextureDestroyed: player=$player")
                player?.clearVideoTextureView(this@apply)
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }
    /**
     * previewEnabled records whether the caller wants playback, even when no player exists yet.
     */
    private var previewEnabled: Boolean = false
    /**
     * The last bound path, which setPreviewEnabled needs to start a player without another bind.
     */
    var currentPath: String? = null
    private var autoPlay: Boolean = DEFAULT_AUTO_PLAY
    /**
     * Remembered so that a player started later does not play while the scene is paused.
     */
    private var pausedForScene: Boolean = false

    // Debug-only border shown around the preview when enabled.
    private val debugBorder = GradientDrawable().apply {
        setColor(Color.TRANSPARENT)
        // The stroke is 2dp in pixels, so it is 6px at density 3, and the corner radius is 12f at
        // that density.
        setStroke((2f * context.resources.displayMetrics.density).toInt(), Color.GREEN)
        cornerRadius = 4f * context.resources.displayMetrics.density
    }

    /**
     * The cover is added last, so it draws over the video surface.
     */
    init {
        addView(textureView)
        addView(coverView)
    }

    fun bind(
        path: String,
        previewEnabledOverride: Boolean?
    ) {
        val configPreview = VideoMaterialSwitches.isPreviewConfigured()
        KLog.i(
            TAG,
            "[$instanceId] bind: path=$path, autoPlay=true, previewEnabledOverride=$previewEnabledOverride, configPreview=$configPreview"
        )

        currentPath = path
        autoPlay = true
        KLog.i(TAG, "[$instanceId] loadCover: path=$path")
        // The cover is shown at once, before any frame has been extracted.
        coverView.isVisible = true
        // Extract a frame off the main thread and show it as the cover.
        scope.launch(Dispatchers.IO) {
            // The retriever is released in finally on both success and failure. Any exception
            // gives a null bitmap.
            val retriever = MediaMetadataRetriever()
            val bitmap = try {
                retriever.setDataSource(path)
                retriever.frameAtTime
            } catch (e: Exception) {
                null
            } finally {
                retriever.release()
            }
            // Views are touched only back on Main. If the scope was cancelled, showCover does not
            // run.
            withContext(Dispatchers.Main) {
                if (path == currentPath) showCover(bitmap, path)
            }
        }

        // A non-null override wins; null falls back to the config.
        val usePreview = previewEnabledOverride ?: VideoMaterialSwitches.isPreviewConfigured()
        if (!usePreview) {
            KLog.i(TAG, "[$instanceId] bind: preview disabled, release player")
            previewEnabled = false
            releasePlayer()
            // Alpha 0 keeps the video surface invisible, so only the cover shows.
            textureView.alpha = 0f
            coverView.isVisible = true
            updateDebugBorder()
            return
        }

        previewEnabled = true
        textureView.alpha = 0f
        updateDebugBorder()

        KLog.i(TAG, "[$instanceId] bind: preview enabled, start player")
        // Playback starts at position 0 with autoplay, but startPlayer still holds it if the scene
        // is paused.
        startPlayer(DEFAULT_POSITION, path, true)
    }

    fun release() {
        KLog.i(TAG, "[$instanceId] release")
        scope.cancel()
        releasePlayer()
    }

    /**
     * The position is read only for the log. finally clears player even if release throws, so the
     * next startPlayer builds a fresh one.
     */
    private fun releasePlayer() {
        val p = player ?: return
        val currentPosition = p.currentPosition
        KLog.i(TAG, "[$instanceId] releasePlayer: currentPosition=$currentPosition")
        try {
            p.clearVideoTextureView(textureView)
            p.release()
        } catch (e: Exception) {
            KLog.e(TAG, "[$instanceId] release failed, path=$currentPath", e)
        } finally {
            player = null
        }
    }

    fun seekTo(positionMs: Long) {
        KLog.i(TAG, "[$instanceId] seekTo: positionMs=$positionMs, player=$player")
        // Does nothing while no player exists.
        player?.seekTo(positionMs)
    }

    /**
     * Handles three cases: disable releases the player; already enabled only syncs the position;
     * otherwise a player is started at syncPositionMs.
     */
    fun setPreviewEnabled(syncPositionMs: Long, enabled: Boolean) {
        KLog.i(
            TAG,
            "[$instanceId] setPreviewEnabled: enabled=$enabled, syncPositionMs=$syncPositionMs, previewEnabled=$previewEnabled, currentPath=$currentPath"
        )

        if (!enabled) {
            previewEnabled = false
            releasePlayer()
            textureView.alpha = 0f
            coverView.isVisible = true
            updateDebugBorder()
            return
        }

        if (previewEnabled) {
            // Only a positive position is synced; 0 or below keeps the current position.
            if (syncPositionMs > DEFAULT_POSITION) {
                KLog.i(TAG, "[$instanceId] setPreviewEnabled: already enabled, seek to sync position")
                seekTo(syncPositionMs)
            }
            updateDebugBorder()
            return
        }

        // The flag is set before the path check, so with a null path it stays true with no player,
        // and a later enable only takes the seek branch.
        previewEnabled = true
        val path = currentPath
        if (path == null) {
            KLog.w(TAG, "[$instanceId] setPreviewEnabled: skip enable, currentPath is null")
            return
        }

        textureView.alpha = 0f
        coverView.isVisible = true
        updateDebugBorder()
        // Uses the stored autoPlay, which bind sets to true.
        startPlayer(syncPositionMs, path, autoPlay)
    }

    private var volume: Float = DEFAULT_VOLUME

    fun setVolume(volume: Float) {
        // For example, 1.5 becomes 1.0 and -0.2 becomes 0.
        val clamped = volume.coerceIn(0f, 1f)
        KLog.i(TAG, "[$instanceId] setVolume: requested=$volume, applied=$clamped, player=$player")
        // Stored so that a player created later starts at this volume.
        this.volume = clamped
        player?.volume = clamped
    }

    fun setPaused(paused: Boolean) {
        KLog.i(TAG, "[$instanceId] setPaused: paused=$paused, player=$player")
        pausedForScene = paused
        // Pauses without releasing, so the position and the loaded media are kept.
        player?.playWhenReady = !paused
    }

    /**
     * Returns 0 when no player exists.
     */
    fun getCurrentPosition(): Long = player?.currentPosition ?: 0L

    private fun startPlayer(syncPositionMs: Long, path: String, autoPlay: Boolean) {
        KLog.i(
            TAG,
            "[$instanceId] startPlayer: path=$path, autoPlay=$autoPlay, syncPositionMs=$syncPositionMs, pausedForScene=$pausedForScene"
        )
        // Reuses the existing player; VideoPlayerListener is added only when a player is built, so
        // reuse never registers it twice.
        val newPlayer = player ?: run {
            KLog.i(TAG, "[$instanceId] ensurePlayer: create ExoPlayer")
            ExoPlayer.Builder(appContext).build().also {
                it.addListener(VideoPlayerListener(this@CustomVideoView, it))
                player = it
            }
        }
        // The plain file path is turned into a file URI string for MediaItem.
        val mediaItem = MediaItem.fromUri(File(path).toURI().toString())
        newPlayer.setMediaItem(mediaItem)
        // REPEAT_MODE_ALL loops the single item without end.
        newPlayer.repeatMode = Player.REPEAT_MODE_ALL

        newPlayer.volume = volume
        newPlayer.setVideoTextureView(textureView)
        newPlayer.prepare()
        // The seek is issued after prepare; a position of 0 starts from the beginning.
        if (syncPositionMs > DEFAULT_POSITION) {
            newPlayer.seekTo(syncPositionMs)
        }
        // For example, autoPlay true with pausedForScene true gives false, so the player prepares
        // but stays paused.
        newPlayer.playWhenReady = autoPlay && !pausedForScene
        KLog.i(
            TAG,
            "[$instanceId] startPlayer: prepared, playWhenReady=${newPlayer.playWhenReady}, textureAvailable=${textureView.isAvailable}"
        )
    }

    private fun updateDebugBorder() {
        // The border needs both the debug flag and DEFAULT_SHOW_BORDER, and it shows only while
        // preview is enabled.
        val showBorder = VideoMaterialSwitches.debugEnabled && DEFAULT_SHOW_BORDER
        KLog.i(TAG, "[$instanceId] updateDebugBorder: previewEnabled=$previewEnabled, showBorder=$showBorder")
        if (previewEnabled && showBorder) {
            foreground = debugBorder
        } else {
            foreground = null
        }
    }

    private fun showCover(bitmap: Bitmap?, path: String) {
        // On null, the cover keeps whatever bitmap it already had, such as one from an earlier
        // bind.
        if (bitmap != null) {
            KLog.i(TAG, "[$instanceId] loadCover: success, path=$path, size=${bitmap.width}x${bitmap.height}")
            coverView.setImageBitmap(bitmap)
        } else {
            KLog.w(TAG, "[$instanceId] loadCover: no frame, path=$path")
        }
    }
}
