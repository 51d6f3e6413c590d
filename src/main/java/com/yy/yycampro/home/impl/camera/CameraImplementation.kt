/*
 * Which camera stack drives capture: the Thunder engine's own camera or the app's camera module.
 * The remote config's "mode" 1 and 2 select them, and the local override stores the enum name.
 */
package com.yy.yycampro.home.impl.camera

enum class CameraImplementation {
    THUNDER,
    CAMERA_MODULE
}
