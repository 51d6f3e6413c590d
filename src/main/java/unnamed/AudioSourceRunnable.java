/*
 * Runnable that hands a stored AudioSource and flag to one of two static AudioSource methods,
 * picked by mode.
 */
package unnamed;

import androidx.camera.video.internal.audio.AudioSource;

public final class AudioSourceRunnable implements Runnable {
    public final AudioSource audioSource;
    public final boolean enabled;
    public final int mode;

    public AudioSourceRunnable(AudioSource audioSource, boolean enabled, int mode) {
        this.mode = mode;
        this.audioSource = audioSource;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        boolean enabled = this.enabled;
        AudioSource audioSource = this.audioSource;
        // Mode 0 calls AudioSource.k; every other mode value, including negatives, calls
        // AudioSource.e, each with the same enabled flag.
        switch (mode) {
            case 0:
                AudioSource.k(audioSource, enabled);
                return;
            default:
                AudioSource.e(audioSource, enabled);
                return;
        }
    }
}
