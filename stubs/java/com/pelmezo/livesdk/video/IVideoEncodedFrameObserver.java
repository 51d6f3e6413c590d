/*
 * Stand-in for the media engine's observer of encoded video frames.
 */
package com.pelmezo.livesdk.video;

public abstract class IVideoEncodedFrameObserver {
    public void onVideoEncodedFrame(byte[] data, int size, byte[] extraData, long pts, long dts, int frameType,
                                    int encodeType, boolean hardware, byte[] sideData, int sideDataSize) {
    }
}
