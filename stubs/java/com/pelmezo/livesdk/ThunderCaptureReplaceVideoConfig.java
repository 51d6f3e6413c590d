/*
 * Stand-in for the media engine's "replace the camera with a video file" setting.
 */
package com.pelmezo.livesdk;

public class ThunderCaptureReplaceVideoConfig {
    public String path;
    public int playMode;
}
