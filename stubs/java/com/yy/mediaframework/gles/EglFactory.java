/*
 * Stand-in for the media framework's EGL factory: an EGL14 context (GLES 2, or 3 when flags has
 * bit 2) sharing with the given context, and pbuffer surfaces for off-screen drawing.
 */
package com.yy.mediaframework.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

public class EglFactory {
    public static IEglCore createEGL(EGLContext shared, int flags) {
        return new Core(shared == null ? EGL14.EGL_NO_CONTEXT : shared, (flags & 2) != 0 ? 3 : 2);
    }

    private static final class Core implements IEglCore {
        final EGLDisplay display;
        final EGLConfig config;
        final EGLContext context;

        Core(EGLContext shared, int version) {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] v = new int[2];
            if (!EGL14.eglInitialize(display, v, 0, v, 1)) throw new RuntimeException("eglInitialize failed");
            int renderable = version == 3 ? EGLExt.EGL_OPENGL_ES3_BIT_KHR : EGL14.EGL_OPENGL_ES2_BIT;
            int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, renderable,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] num = new int[1];
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, num, 0) || num[0] == 0) {
                throw new RuntimeException("eglChooseConfig failed");
            }
            config = configs[0];
            context = EGL14.eglCreateContext(display, config, shared,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE}, 0);
            if (context == null || context == EGL14.EGL_NO_CONTEXT) throw new RuntimeException("eglCreateContext failed");
        }

        @Override
        public IEglSurfaceBase createSurfaceBase() {
            return new Surface(this);
        }

        @Override
        public void makeCurrent(IEglSurfaceBase surface) {
            EGLSurface s = ((Surface) surface).surface;
            if (!EGL14.eglMakeCurrent(display, s, s, context)) throw new RuntimeException("eglMakeCurrent failed");
        }

        @Override
        public void makeNothingCurrent() {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        }

        @Override
        public void release() {
            makeNothingCurrent();
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
    }

    private static final class Surface implements IEglSurfaceBase {
        final Core core;
        EGLSurface surface = EGL14.EGL_NO_SURFACE;

        Surface(Core core) {
            this.core = core;
        }

        @Override
        public void createOffscreenSurface(int width, int height) {
            surface = EGL14.eglCreatePbufferSurface(core.display, core.config,
                    new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
            if (surface == null || surface == EGL14.EGL_NO_SURFACE) throw new RuntimeException("eglCreatePbufferSurface failed");
        }

        @Override
        public void releaseEglSurface() {
            EGL14.eglDestroySurface(core.display, surface);
            surface = EGL14.EGL_NO_SURFACE;
        }
    }
}
