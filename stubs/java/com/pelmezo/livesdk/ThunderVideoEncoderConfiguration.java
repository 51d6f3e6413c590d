/*
 * Stand-in for the media engine's encoder preset choice (play type and publish mode).
 */
package com.pelmezo.livesdk;

public class ThunderVideoEncoderConfiguration {
    public int playType;
    public int publishMode;
}
