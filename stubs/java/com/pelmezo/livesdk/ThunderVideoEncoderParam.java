/*
 * Stand-in for the media engine's encoder settings given by the app.
 */
package com.pelmezo.livesdk;

public class ThunderVideoEncoderParam {
    public int width;
    public int height;
    public int frameRate;
    public int bitrate;
}
