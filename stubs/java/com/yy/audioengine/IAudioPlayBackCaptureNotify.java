/*
 * Stand-in for the audio engine's receiver of captured playback audio and capture log lines.
 */
package com.yy.audioengine;

public interface IAudioPlayBackCaptureNotify {
    void pushAudioPlayBackCaptureData(int id, byte[] data, int sampleRate, int channelCount);

    void releaseLog(String msg);

    void errorLog(String msg);
}
