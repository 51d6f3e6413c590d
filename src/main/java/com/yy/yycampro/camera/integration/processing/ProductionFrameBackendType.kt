/*
 * Where production frames are processed: in the engine's frame callback or in the camera frame processor.
 */
package com.yy.yycampro.camera.integration.processing

enum class ProductionFrameBackendType {
    THUNDER_CALLBACK,
    CAMERA_PROCESSOR
}
