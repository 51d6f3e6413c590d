/*
 * GL lifecycle events of the production frame processor.
 */
package com.yy.yycampro.camera.integration.processing

enum class ProductionFrameLifecycleEvent {
    INIT,
    SIZE_CHANGED,
    DESTROY,
    CONTEXT_LOST
}
