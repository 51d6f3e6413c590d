/*
 * Runnable that calls one of four static BufferedAudioStream methods on the stored stream, picked
 * by kind. Values 0, 1 and 2 each have their own method, and any other value falls through to the
 * fourth.
 */
package unnamed;

import androidx.camera.video.internal.audio.BufferedAudioStream;

public final class BufferedAudioStreamTask implements Runnable {
    public final int kind;
    public final BufferedAudioStream stream;

    /**
     * The kind is fixed at construction, so each instance always runs the same call.
     */
    public BufferedAudioStreamTask(BufferedAudioStream bufferedAudioStream, int i) {
        this.kind = i;
        this.stream = bufferedAudioStream;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BufferedAudioStream.a(this.stream);
                return;
            case 1:
                BufferedAudioStream.b(this.stream);
                return;
            case 2:
                BufferedAudioStream.f(this.stream);
                return;
            default:
                BufferedAudioStream.c(this.stream);
                return;
        }
    }
}
