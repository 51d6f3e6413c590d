/*
 * Stand-in for the media framework's camera constants.
 */
package com.yy.mediaframework.camera;

public class CameraConstants {
    public enum CameraResolutionMode {
        CAMERA_RESOLUTION_FIXED_MODE,
        CAMERA_RESOLUTION_RANGE_MODE
    }
}
