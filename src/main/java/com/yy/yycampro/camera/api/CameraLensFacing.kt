/*
 * Which way a lens faces.
 */
package com.yy.yycampro.camera.api

enum class CameraLensFacing {
    FRONT,
    BACK,
    EXTERNAL,
    UNKNOWN
}
