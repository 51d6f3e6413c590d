/*
 * Stand-in for the media engine's audio file player, playing locally through
 * android.media.MediaPlayer (nothing is published). Events to the callback: 1 after open (error
 * code 0 when the file could be prepared), 6 when playback reaches its end.
 */
package com.pelmezo.livesdk;

import android.media.MediaPlayer;

/**
 * Plays the file only locally through MediaPlayer, and the publish volume and enablePublish are
 * merely stored, whereas the media engine's player can also mix the file into the published
 * stream.
 */
public class ThunderAudioFilePlayer {
    public static final int AUDIO_PLAY_EVENT_OPEN = 1;
    public static final int AUDIO_PLAY_EVENT_END = 6;

    private MediaPlayer player;
    private IThunderAudioFilePlayerEventCallback callback;
    private int playVolume = 100;
    private int localVolume = 100;
    private int publishVolume = 100;
    private boolean publish;

    public void setPlayerEventCallback(IThunderAudioFilePlayerEventCallback callback) {
        this.callback = callback;
    }

    public boolean open(String path) {
        close();
        player = new MediaPlayer();
        int error = 0;
        try {
            player.setDataSource(path);
            player.prepare();
            player.setOnCompletionListener(mp -> notifyEvent(AUDIO_PLAY_EVENT_END, 0));
            applyVolume();
        } catch (Exception e) {
            error = -1;
        }
        notifyEvent(AUDIO_PLAY_EVENT_OPEN, error);
        return error == 0;
    }

    public void play() {
        if (player != null) player.start();
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void resume() {
        play();
    }

    public void stop() {
        if (player != null && player.isPlaying()) {
            player.pause();
            player.seekTo(0);
        }
    }

    public void close() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void destroyAudioFilePlayer() {
        close();
        callback = null;
    }

    /** cycle: -1 loops forever, 0 plays once. */
    public void setLooping(int cycle) {
        if (player != null) player.setLooping(cycle != 0);
    }

    public void setPlayVolume(int volume) {
        playVolume = volume;
        applyVolume();
    }

    public void setPlayerLocalVolume(int volume) {
        localVolume = volume;
        applyVolume();
    }

    public void setPlayerPublishVolume(int volume) {
        publishVolume = volume;
    }

    public int getPlayerPublishVolume() {
        return publishVolume;
    }

    public void enablePublish(boolean enable) {
        publish = enable;
    }

    public void setMixStandard(boolean standard) {
    }

    private void applyVolume() {
        if (player != null) {
            float v = playVolume / 100f * localVolume / 100f;
            player.setVolume(v, v);
        }
    }

    private void notifyEvent(int event, int errorCode) {
        IThunderAudioFilePlayerEventCallback cb = callback;
        if (cb != null) cb.onAudioFileStateChange(event, errorCode);
    }
}
