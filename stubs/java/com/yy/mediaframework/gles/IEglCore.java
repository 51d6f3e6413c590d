/*
 * Stand-in for the media framework's EGL context holder.
 */
package com.yy.mediaframework.gles;

public interface IEglCore {
    IEglSurfaceBase createSurfaceBase();

    void makeCurrent(IEglSurfaceBase surface);

    void makeNothingCurrent();

    void release();
}
