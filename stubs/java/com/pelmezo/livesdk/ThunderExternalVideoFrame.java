/*
 * Stand-in for a texture frame pushed into the media engine.
 */
package com.pelmezo.livesdk;

public class ThunderExternalVideoFrame {
    public int textureID;
    public int textureFormat;
    public int width;
    public int height;
    public int rotation;
    public long timeStamp;
    public int scaleMode;
    public float[] transform;
}
