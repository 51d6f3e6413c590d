/*
 * Owns an EGL display and context pair and tears them down in release. release resets both fields
 * to the EGL "no display" and "no context" constants, so a second call does nothing. finalize logs
 * a warning and calls release when the display was still set at collection.
 */
package unnamed;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

@TargetApi(17)
public final class EglCore implements EglEnvironment {
    public EGLContext eglContext;
    public EGLDisplay eglDisplay;

    @Override
    public final void finalize() throws Throwable {
        try {
            if (this.eglDisplay != EGL14.EGL_NO_DISPLAY) {
                MediaExportLog.logWarning("WARNING: EglCore was not explicitly released -- state may be leaked");
                release();
            }
        } finally {
            super.finalize();
        }
    }

    public final void release() {
        EGLDisplay display = this.eglDisplay;
        EGLDisplay noDisplay = EGL14.EGL_NO_DISPLAY;
        if (display != noDisplay) {
            // Unbinds any current surfaces and context first, so the context is no longer current
            // when it is destroyed and the display is terminated.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(this.eglDisplay);
        }
        this.eglDisplay = noDisplay;
        this.eglContext = EGL14.EGL_NO_CONTEXT;
    }
}
