/*
 * Progress of a long camera operation reported to event handlers.
 */
package com.yy.yycampro.camera.api

enum class CameraOperationStatus {
    STARTED,
    COMPLETED,
    FAILED,
    CANCELLED
}
