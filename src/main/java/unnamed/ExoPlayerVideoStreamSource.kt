/*
 * Drives an ExoPlayer for one video source and taps its decoded audio into a VideoOverlayManager.
 * Control calls record the requested value at once, then run the player command on the main looper
 * through runOnPlayerThread, which skips the work after release or while player is null.
 * AudioBufferTap learns the format in flush, converts each buffer to 16-bit little-endian PCM, and
 * enqueues it on audioFrameQueue only when the manager and that source's state allow it.
 */
package unnamed

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Surface
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.audio.TeeAudioProcessor
import tv.athena.klog.api.KLog
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.ConcurrentHashMap

@UnstableApi
class ExoPlayerVideoStreamSource(
    context: Context,
    val sourceId: Long,
    val streamManager: VideoOverlayManager
) : VideoOverlayPlayer{


    val appContext = context.applicationContext
    /**
     * Every player access goes through this handler, so player is only read and changed on the
     * main looper.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    var player: ExoPlayer? = null
    /** The overlay's media file, read from the manager's source state (null once it is gone). */
    val path: String? get() = streamManager.sources[sourceId]?.path
    @Volatile
    var released = false
    var playing = true
    var ready = true
    /** Changed only through setVolume (the VideoOverlayPlayer call), which clamps it. */
    var volume = if (VideoMaterialSwitches.audioEnabled) 1f else 0f
        private set
    @Volatile
    internal var position: Long = 0
    @Volatile
    var streamState: Int = 0
    val audioSink = AudioBufferTap()
    private val dropLogLimiter = DropLogLimiter()

    @Volatile
    private var firstFrameLogged = false

    override fun getPosition(): Long {
        return position
    }

    override fun pause() {
        playing = false
        runOnPlayerThread { player ->
            player.playWhenReady = false
        }
    }

    override fun play() {
        playing = true
        runOnPlayerThread { player ->
            player.playWhenReady = true
        }
    }

    /**
     * released is set before posting, so new commands are refused at once. The teardown uses
     * postToPlayerThread because runOnPlayerThread would now skip it. Commands posted earlier
     * still run first, since the handler queue is FIFO.
     */
    override fun release() {
        released = true
        postToPlayerThread {
            streamState = 0
            player?.playWhenReady = false
            player?.clearVideoSurface()
            player?.release()
            player = null
        }
    }

    override fun seekTo(position: Long) {
        // The cached value never goes below zero, so seekTo(-500) stores 0.
        this.position = position.coerceAtLeast(0L)
        runOnPlayerThread { player ->
            player.seekTo(position)
        }
    }

    override fun setSurface(surface: Surface?) {
       // Clears first so the previous surface is detached before a new one is set; a null surface
       // leaves the player with none.
       runOnPlayerThread { player ->
           player.clearVideoSurface()
           if (surface != null)
              player.setVideoSurface(surface)
           else
              player.clearVideoSurface()
       }
    }

    override fun setVolume(volume: Float) {
        // The cached value is clamped to 0..1, so 1.5 is stored as 1.
        this.volume = volume.coerceIn(0f, 1f)
        runOnPlayerThread { player ->
            player.volume = volume
        }
    }

    /**
     * Unlike runOnPlayerThread, it ignores released and a null player, which release relies on.
     */
    private fun postToPlayerThread(action: () -> Unit) {
        if (Looper.myLooper() == mainHandler.looper) {
            action()
        } else {
            mainHandler.post(action)
        }
    }

    fun runOnPlayerThread(action: (ExoPlayer) -> Unit) {
        if (released) return
        val task = Runnable {
            // player is read when the task runs, not when it is posted, so a command queued behind
            // release finds null and does nothing.
            val exoPlayer = player ?: return@Runnable
            action(exoPlayer)
        }
        if (Looper.myLooper() == mainHandler.looper) {
            task.run()
        } else {
            mainHandler.post(task)
        }
    }

    private class DropLogLimiter {
        /**
         * A concurrent map because handleBuffer may run off the main thread. A key with no entry
         * counts as last logged at time 0.
         */
        val lastLogTimes = ConcurrentHashMap<String, Long>()


    }

    private class EmptyState {

    }

    inner class AudioBufferTap : TeeAudioProcessor.AudioBufferSink {
        @Volatile
        var sampleRate = 0
        @Volatile
        var channels = 0
        @Volatile
        var encoding = 0

        override fun flush(sampleRateHz: Int, channelCount: Int, encoding: Int) {
            sampleRate = sampleRateHz
            channels = channelCount
            this.encoding = encoding
            KLog.i(
                "Media3VideoStreamSource",
                "audio flush sourceId=$sourceId sampleRate=$sampleRateHz channels=$channelCount encoding=$encoding"
            )
        }

        override fun handleBuffer(buffer: ByteBuffer) {
            if (released) return
            val pcm = when (encoding) {
                // Already 16-bit PCM, so it is copied as is, which moves the buffer's position to
                // its limit.
                C.ENCODING_PCM_16BIT -> {
                    val data = ByteArray(buffer.remaining())
                    buffer.get(data)
                    data
                }

                C.ENCODING_PCM_FLOAT -> {
                    // A duplicate is read, so the source buffer's position is untouched. Each
                    // 4-byte float becomes 2 bytes: 0.5 gives 16384, written low byte first as
                    // 0x00 then 0x40, and 1.0 gives 32768, clamped to 32767. A 10-byte buffer
                    // yields 4 bytes, and the last 2 are ignored.
                    val floatBuffer = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN)
                    val out = ByteArray(floatBuffer.remaining() / 4 * 2)
                    var outIndex = 0
                    while (floatBuffer.remaining() >= 4) {
                        val sample = (floatBuffer.float.coerceIn(-1f, 1f) * 32768f).toInt()
                        val v = sample.coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                        out[outIndex++] = (v and 0xFF).toByte()
                        out[outIndex++] = ((v ushr 8) and 0xFF).toByte()
                    }
                    out
                }

                else -> null
            }
            // Any other encoding drops the buffer. The first drop always logs because the missing
            // entry defaults to 0.
            if (pcm == null) {
                val key = "audio_drop_$sourceId"
                val message = "audio frame dropped sourceId=$sourceId sampleRate=$sampleRate channels=$channels encoding=$encoding remaining=${buffer.remaining()} path=$path"
                // 同一个 key 每 2 秒最多打印一次
                val now = System.currentTimeMillis()
                val lastLogTimes = dropLogLimiter.lastLogTimes
                if (now - (lastLogTimes[key] ?: 0L) >= 2000L) {
                    lastLogTimes[key] = now
                    KLog.w("Media3VideoStreamSource", message)
                }
                return
            }
            if (!firstFrameLogged) {
                firstFrameLogged = true
                KLog.i(
                    "Media3VideoStreamSource",
                    "first valid audio frame sourceId=$sourceId bytes=${pcm.size} sampleRate=$sampleRate channels=$channels encoding=$encoding path=$path"
                )
            }
            // Each format field is read once, so the frame and the log lines agree even if flush
            // runs meanwhile.
            val frameSampleRate = sampleRate
            val frameChannels = channels
            val frame = VideoAudioFrame(
                sourceId = sourceId,
                data = pcm,
                sampleRateHz = frameSampleRate,
                channelCount = frameChannels,
                timestampMs = 0L
            )
            if (!streamManager.streamPaused) {
                val state = streamManager.sources[sourceId]
                if (state == null) {
                    streamManager.throttledLog.log(
                        "audio_frame_missing_state_$sourceId",
                        "onAudioFrame skipped missing state sourceId=$sourceId bytes=${pcm.size} format=${frameSampleRate}Hz/${frameChannels}ch"
                    )
                    return
                }
                // Skipped when the source is neither playing nor ready (no stream error), is muted
                // (volume 0), or is not visible on the stream. A state that is not playing but has
                // no stream error, unmuted and visible, is still enqueued.
                if (!state.playing && state.streamError || state.volume <= 0f || !state.streamVisible) {
                    streamManager.throttledLog.log(
                        "audio_frame_skip_$sourceId",
                        "onAudioFrame skipped state=${streamManager.describeState(state)} bytes=${pcm.size} format=${frameSampleRate}Hz/${frameChannels}ch"
                    )
                    return
                }
                streamManager.audioMixer.enqueue(frame)
                streamManager.throttledLog.log(
                    "audio_frame_enqueue_$sourceId",
                    "onAudioFrame enqueue state=${streamManager.describeState(state)} bytes=${pcm.size} format=${frameSampleRate}Hz/${frameChannels}ch"
                )
                return
            }
            // Reached only while streamRenderingPaused is true; the frame is dropped and only
            // logged.
            streamManager.throttledLog.log(
                "audio_frame_scene_paused_$sourceId",
                "onAudioFrame skipped by scene sourceId=$sourceId streamRenderingPaused=${streamManager.streamPaused} startLiveType=${streamManager.startLiveType} bytes=${pcm.size} format=${frameSampleRate}Hz/${frameChannels}ch"
            )
        }

    }
}
