/*
 * Stand-in for the media engine's sink that an external video source pushes frames into.
 */
package com.pelmezo.livesdk;

public interface ThunderVideoFrameConsumer {
    void consumeVideoFrame(ThunderExternalVideoFrame frame);
}
