/*
 * Lifecycle states of camera capture, published through ICameraCaptureService.state.
 */
package com.yy.yycampro.camera.api

enum class CameraCaptureState {
    IDLE,
    STARTING,
    RUNNING,
    PAUSED,
    STOPPING,
    STOPPED,
    ERROR
}
