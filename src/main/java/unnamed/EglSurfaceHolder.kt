/*
 * Declares access to an EGL display, context, draw and read surfaces, a time value and a GL state,
 * plus a configuration call and a compatibility check against such a state.
 */
package unnamed

import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface

interface EglSurfaceHolder {
    fun configure(width: Long, height: Any?, display: Any?, context: Any?, surface: Any?): Boolean
    fun getContext(): EGLContext
    fun getDisplay(): EGLDisplay
    fun getGlState(): CameraBeautyGlState
    fun getReadSurface(): EGLSurface
    fun getSurface(): EGLSurface
    fun getTime(): Long
    fun isCompatible(state: CameraBeautyGlState): Boolean
}
