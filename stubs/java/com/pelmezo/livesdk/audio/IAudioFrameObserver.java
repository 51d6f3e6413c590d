/*
 * Stand-in for the media engine's PCM audio observer.
 */
package com.pelmezo.livesdk.audio;

import java.nio.ByteBuffer;

public interface IAudioFrameObserver {
    boolean onRecordAudioFrame(ByteBuffer buffer, int samples, int bytesPerSample, int channels, int sampleRate,
                               long renderTimeMs, long ntpTimeMs, int syncType);

    boolean onPlaybackAudioFrame(ByteBuffer buffer, int samples, int bytesPerSample, int channels, int sampleRate,
                                 long renderTimeMs);

    boolean onPlaybackAudioFrameBeforeMixing(String uid, ByteBuffer buffer, int samples, int bytesPerSample,
                                             int channels, int sampleRate);
}
