/*
 * Stand-in for a video source the app hands the media engine instead of the camera.
 */
package com.pelmezo.livesdk;

public abstract class ThunderCustomVideoSource {
    public abstract boolean onInitialize(ThunderVideoFrameConsumer consumer);

    public abstract boolean onStart();

    public abstract boolean onStop();

    public abstract boolean onDispose();

    public abstract int getThunderVideoBufferType();
}
