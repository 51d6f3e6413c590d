/*
 * Stand-in for the media engine's camera frame (YUV) observer.
 */
package com.pelmezo.livesdk.video;

public abstract class ThunderVideoCaptureObserver {
    public void onCaptureVideoFrame(ThunderVideoFrame frame) {
    }
}
