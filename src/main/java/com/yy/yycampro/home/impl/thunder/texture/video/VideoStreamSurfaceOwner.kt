/*
 * The render path that owns an overlay video's output surface: the camera preview or the screen
 * recording.
 */
package com.yy.yycampro.home.impl.thunder.texture.video

enum class VideoStreamSurfaceOwner { Camera, ScreenRecord }
