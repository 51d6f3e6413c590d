/*
 * ExoPlayer renderer factory that keeps DefaultRenderersFactory's behavior but builds its audio
 * sink with a TeeAudioProcessor. Decoded audio passes to output unchanged and is also copied to
 * the provider's audio sink.
 */
package unnamed

import android.content.Context
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.audio.TeeAudioProcessor

class TeeRenderersFactory(
    private val audioTapProvider: ExoPlayerVideoStreamSource,
    context: Context
) : DefaultRenderersFactory(context) {
    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean
    ): AudioSink {
        // The float-output and playback-params flags pass through unchanged, and the tee is the
        // only audio processor set on this builder.
        return DefaultAudioSink.Builder(context)
            .setEnableFloatOutput(enableFloatOutput)
            .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
            .setAudioProcessors(arrayOf<AudioProcessor>(TeeAudioProcessor(audioTapProvider.audioSink)))
            .build()
    }
}
