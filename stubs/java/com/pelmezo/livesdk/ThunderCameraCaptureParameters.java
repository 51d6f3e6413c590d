/*
 * Stand-in for the media engine's camera capture settings.
 */
package com.pelmezo.livesdk;

public class ThunderCameraCaptureParameters {
    public int captureResolutionWidth = 720;
    public int captureResolutionHeight = 1280;
    public int captureFrameRate = 30;
    public int encodeBitRate = 4000;
}
