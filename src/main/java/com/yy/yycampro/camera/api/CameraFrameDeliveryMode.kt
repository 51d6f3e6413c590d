/*
 * How frames are handed to an observer.
 */
package com.yy.yycampro.camera.api

enum class CameraFrameDeliveryMode {
    SYNC_GL,
    ASYNC
}
