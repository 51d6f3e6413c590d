/*
 * Stand-in for the media engine's observer of encoded camera data.
 */
package com.pelmezo.livesdk.video;

public abstract class ICameraEncodedFrameObserver {
    public void onCameraEncodedFrame(byte[] data, int len) {
    }
}
