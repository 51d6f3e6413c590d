/*
 * Whether the frame adapter is attached to the engine's external video source.
 */
package com.yy.yycampro.video.adapter.thunder

enum class ThunderVideoFrameAdapterState {
    DETACHED,
    ATTACHED
}
