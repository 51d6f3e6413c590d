/*
 * Stand-in for the media engine's event callbacks (the stand-in engine raises only the audio
 * record states).
 */
package com.pelmezo.livesdk;

public abstract class ThunderEventHandler {
    public static class LocalVideoStats {
        public int sendBitrate;
        public int sendFrameRate;
        public int encodedFrameWidth;
        public int encodedFrameHeight;

        @Override
        public String toString() {
            return "LocalVideoStats{" + sendBitrate + "kbps " + sendFrameRate + "fps "
                    + encodedFrameWidth + "x" + encodedFrameHeight + "}";
        }
    }

    public void onError(int error) {}
    public void onVideoSizeChanged(String uid, int width, int height, int rotation) {}
    public void onCameraFirstPreviewFrame() {}
    public void onCameraOpenSuccess() {}
    public void onCameraParameterChanged(String paramName, int storeKey, int cameraId) {}
    public void onVideoCaptureStatus(int status) {}
    public void onAudioCaptureStatus(int status) {}
    public void onAudioRecordState(int state, int duration) {}
    public void onFirstLocalVideoFrameSent(int elapsed) {}
    public void onLocalVideoStats(LocalVideoStats stats) {}
    public void onLocalVideoStatusChanged(int status, int error) {}
    public void onPublishStreamToCDNStatus(String url, int errorCode) {}
}
