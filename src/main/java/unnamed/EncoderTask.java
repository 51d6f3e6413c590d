/*
 * Runnable that defers a static EncoderImpl call taking the encoder and timeUs: mode 0 calls e,
 * and any other mode calls l, on whichever thread runs it.
 */
package unnamed;

import androidx.camera.video.internal.encoder.EncoderImpl;

public final class EncoderTask implements Runnable {
	public final int mode;
	public final long timeUs;
	public final EncoderImpl encoder;
	
	public EncoderTask(EncoderImpl encoder, long timeUs, int mode) {
		this.mode = mode;
		this.encoder = encoder;
		this.timeUs = timeUs;
	}
	
	@Override
	public final void run() {
		switch(mode) {
			case 0: EncoderImpl.e(encoder, timeUs); return;
			default: EncoderImpl.l(encoder, timeUs); return;
		}
	}
}
