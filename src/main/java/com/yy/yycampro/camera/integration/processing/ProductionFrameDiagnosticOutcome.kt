/*
 * Outcome of one production frame step, for diagnostics.
 */
package com.yy.yycampro.camera.integration.processing

enum class ProductionFrameDiagnosticOutcome {
    SUCCEEDED,
    FAILED,
    SKIPPED_INACTIVE,
    ABORTED_UNSAFE,
    STALE_GENERATION
}
