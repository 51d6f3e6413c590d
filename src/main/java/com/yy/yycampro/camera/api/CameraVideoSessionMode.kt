/*
 * Camera2 session kinds: regular or constrained high speed.
 */
package com.yy.yycampro.camera.api

enum class CameraVideoSessionMode {
    REGULAR,
    CONSTRAINED_HIGH_SPEED
}
