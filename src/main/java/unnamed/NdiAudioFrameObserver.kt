/*
 * Audio side of the NDI output: registered as the Thunder engine's mixed-audio observer while the
 * NDI sender is Connected. The bundled NDI runtime (com.yy.yyndi) exposes no audio-sending call,
 * so buffers are only accepted while the owner still holds a sender; every callback returns true
 * so the engine's own audio path is never altered.
 */
package unnamed

import com.pelmezo.livesdk.audio.IAudioFrameObserver
import com.yy.yycampro.home.main.ui.startway.ndi.NdiOutputConnection
import java.nio.ByteBuffer

class NdiAudioFrameObserver(private val owner: NdiOutputConnection) : IAudioFrameObserver {

    /** Mixed audio buffers handed over while a sender existed. */
    @Volatile
    var bufferCount = 0L
        private set

    override fun onRecordAudioFrame(
        buffer: ByteBuffer?, samples: Int, bytesPerSample: Int, channels: Int, sampleRate: Int,
        renderTimeMs: Long, ntpTimeMs: Long, syncType: Int,
    ): Boolean {
        if (owner.ndiSend != null) bufferCount++
        return true
    }

    override fun onPlaybackAudioFrame(
        buffer: ByteBuffer?, samples: Int, bytesPerSample: Int, channels: Int, sampleRate: Int,
        renderTimeMs: Long,
    ): Boolean = true

    override fun onPlaybackAudioFrameBeforeMixing(
        uid: String?, buffer: ByteBuffer?, samples: Int, bytesPerSample: Int, channels: Int, sampleRate: Int,
    ): Boolean = true
}
