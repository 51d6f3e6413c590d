/*
 * Stand-in for the media engine's observer of encoded audio frames.
 */
package com.pelmezo.livesdk.audio;

import java.nio.ByteBuffer;

public abstract class IAudioEncodedFrameObserver {
    public void onAudioEncodedFrame(ByteBuffer buf, int length, int codec, int channels, long ts, int samplesPerSec) {
    }
}
