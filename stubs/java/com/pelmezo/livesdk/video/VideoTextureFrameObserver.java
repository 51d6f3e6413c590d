/*
 * Stand-in for the media engine's camera texture observer (GL thread callbacks).
 */
package com.pelmezo.livesdk.video;

public abstract class VideoTextureFrameObserver {
    public void onInit(int textureTarget, int width, int height) {}
    public void onOutputSizeChanged(int width, int height) {}
    public void onDraw(ThunderVideoFrame frame) {}
    public void onDestroy() {}
}
