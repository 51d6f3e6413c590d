/*
 * Failure of the camera integration layer: a code telling which part failed, a message and the
 * cause. Built from a CameraFailureReason, it records a backend error with that reason.
 */
package com.yy.yycampro.camera.integration

import com.yy.yycampro.camera.api.CameraFailureReason

class CameraIntegrationError(
    val code: Code,
    message: String?,
    cause: Throwable?,
    val reason: CameraFailureReason = CameraFailureReason.BACKEND_ERROR,
) : Exception(message, cause) {

    constructor(reason: CameraFailureReason, message: String?) : this(Code.BACKEND_ERROR, message, null, reason)

    enum class Code {
        BACKEND_ERROR,
        THUNDER_ERROR,
        PIPELINE_ERROR,
        CLEANUP_PENDING
    }
}
