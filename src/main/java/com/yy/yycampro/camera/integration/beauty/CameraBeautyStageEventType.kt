/*
 * Events the beauty stage of the camera pipeline reports.
 */
package com.yy.yycampro.camera.integration.beauty

enum class CameraBeautyStageEventType {
    INIT,
    SIZE_CHANGED,
    FRAME,
    REJECTED,
    ERROR,
    DESTROY
}
