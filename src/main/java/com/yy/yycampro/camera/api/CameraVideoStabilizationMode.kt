/*
 * Video stabilization mode the capture results report.
 */
package com.yy.yycampro.camera.api

enum class CameraVideoStabilizationMode {
    OFF,
    ON,
    EIS,
    PREVIEW,
    PREVIEW_STABILIZATION
}
