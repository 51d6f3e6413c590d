/*
 * Stand-in for the audio file player's state callback.
 */
package com.pelmezo.livesdk;

public abstract class IThunderAudioFilePlayerEventCallback {
    public void onAudioFileStateChange(int event, int errorCode) {
    }
}
