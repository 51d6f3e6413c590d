/*
 * Stand-in for the media framework's EGL surface.
 */
package com.yy.mediaframework.gles;

public interface IEglSurfaceBase {
    void createOffscreenSurface(int width, int height);

    void releaseEglSurface();
}
