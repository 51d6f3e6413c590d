package com.yy.yycampro.camera.impl.capture

import kotlin.jvm.internal.Ref

import unnamed.BindingTarget
import unnamed.PreviewSurfaceHost

/**
 * Arguments shared by the SurfaceHolder callback and the layout listener of one preview binding.
 */
internal class SurfaceBindingArgs(
    val owner: CameraPreviewBinder,
    val session: CameraPreviewBinder.PreviewSession,
    val token: Long,
    val target: PreviewSurfaceHost,
    val attached: Ref.BooleanRef
) : BindingTarget
