/*
 * Stages of a capture format reconfiguration, for diagnostics.
 */
package com.yy.yycampro.camera.api

enum class CameraFormatReconfigureStage {
    IDLE,
    QUEUED,
    REBUILDING_OUTPUTS,
    WAITING_SESSION_CONFIGURATION,
    WAITING_FIRST_FRAME,
    COMPLETED,
    FAILED
}
