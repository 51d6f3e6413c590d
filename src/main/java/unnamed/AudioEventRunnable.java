/*
 * Runs one of two static event-dispatch helpers with the stored dispatcher and audio track config;
 * kind 0 selects the first helper and any other value the second, so the call can be passed around
 * as a plain Runnable.
 */
package unnamed;

import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;

public final class AudioEventRunnable implements Runnable {
    public final AudioRendererEventListener.EventDispatcher dispatcher;
    public final AudioSink.AudioTrackConfig config;
    public final int kind;

    public AudioEventRunnable(AudioRendererEventListener.EventDispatcher eventDispatcher, AudioSink.AudioTrackConfig audioTrackConfig, int i) {
        this.kind = i;
        this.dispatcher = eventDispatcher;
        this.config = audioTrackConfig;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AudioRendererEventListener.EventDispatcher.f(this.dispatcher, this.config);
                return;
            default:
                AudioRendererEventListener.EventDispatcher.i(this.dispatcher, this.config);
                return;
        }
    }
}
