/*
 * Stand-in for the media engine's external (texture or buffer) video source.
 */
package com.pelmezo.livesdk;

public abstract class ThunderExternalVideoSource extends ThunderCustomVideoSource {
}
