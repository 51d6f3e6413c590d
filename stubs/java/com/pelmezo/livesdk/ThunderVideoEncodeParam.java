/*
 * Stand-in for the media engine's encoder settings in force.
 */
package com.pelmezo.livesdk;

public class ThunderVideoEncodeParam {
    public int width;
    public int height;
    public int frameRate;
    public int bitrate;
}
