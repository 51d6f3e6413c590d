/*
 * Immutable record of the camera framework's lifecycle state, chosen backend, readiness flags,
 * last error and session id at one moment.
 */
package com.yy.yycampro.camera.integration

data class FrameworkSnapshot(
    val state: State,
    val backend: CameraBackend?,
    val baseReady: Boolean = false,
    val beautyReady: Boolean = false,
    val lastError: CameraIntegrationError? = null,
    val sessionId: Long,
) {
    enum class State {
        CREATED,
        PREPARING,
        READY,
        FAILED,
        RELEASING,
        RELEASED,
        CLEANUP_PENDING,
    }
}
