/*
 * Camera2 auto-focus state (CONTROL_AF_STATE) as the capture results report it.
 */
package com.yy.yycampro.camera.api

enum class CameraAutoFocusState {
    UNKNOWN,
    INACTIVE,
    PASSIVE_SCAN,
    PASSIVE_FOCUSED,
    ACTIVE_SCAN,
    FOCUSED_LOCKED,
    NOT_FOCUSED_LOCKED,
    PASSIVE_UNFOCUSED
}
