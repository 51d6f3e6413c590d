/*
 * Runnable that delivers one encoder lifecycle event to an EncoderCallback when run, so the call
 * can be handed to another thread or executor.
 */
package unnamed;

import androidx.camera.video.internal.encoder.EncoderCallback;

public final class EncoderEventRunnable implements Runnable {
    public final /* synthetic */ int eventType;

    public final /* synthetic */ EncoderCallback callback;

    public /* synthetic */ EncoderEventRunnable(EncoderCallback encoderCallback, int type) {
        super();
        this.eventType = type;
        this.callback = encoderCallback;
    }

    @Override
    public void run() {
        int et = this.eventType;
        EncoderCallback c = this.callback;
        // 0 calls onEncodeStop, 1 calls onEncodeStart, and every other value, negative ones
        // included, calls onEncodePaused.
        switch (et) {
            case 0:

                c.onEncodeStop();

                return;

            case 1:

                c.onEncodeStart();
                return;

            default:

                c.onEncodePaused();
                return;


        }

    }
}
