/*
 * Steps a production frame passes: beauty, processor chain, observers, pixel buffer, outputs (HDMI, NDI) and the final output, with the base fallback when the chain fails.
 */
package com.yy.yycampro.camera.integration.processing

enum class ProductionFrameStage {
    BEAUTY_BASE,
    PROCESSOR_CHAIN,
    REGULAR_OBSERVER,
    EXPORT_OBSERVER,
    PIXEL_BUFFER,
    HDMI,
    NDI,
    FINAL_OUTPUT,
    BASE_FALLBACK
}
