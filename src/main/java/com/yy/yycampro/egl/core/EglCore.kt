/*
 * Owns one EGL14 display, an RGBA8888 OpenGL ES 2 context, a 1x1 pbuffer, and the window surfaces
 * created through it. init builds these in order and leaves the pbuffer current, so GL calls work
 * before any window exists. makeCurrent, makePbufferCurrent and swapBuffers then move the context
 * between surfaces and present frames. checkEgl latches the first EGL_CONTEXT_LOST into
 * contextLossState, and every later surface call rethrows it. release undoes init in reverse, and
 * requireEgl turns any teardown failure into an exception. EGL keeps the current binding per
 * thread, so the binding checks here describe only the calling thread.
 */
package com.yy.yycampro.egl.core

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.view.Surface
import unnamed.EglContextLostHolder
import unnamed.TaggedLogger

class EglCore(val logger: GlLogger) {

    var display: EGLDisplay = EGL14.EGL_NO_DISPLAY

    var context: EGLContext = EGL14.EGL_NO_CONTEXT

    /**
     * 1x1 offscreen surface that keeps the context current when no window is bound;
     * destroyWindowSurface falls back to it.
     */
    var pbufferSurface: EGLSurface = EGL14.EGL_NO_SURFACE

    /**
     * Kept after init because window surfaces are created with the same config as the context.
     */
    var config: EGLConfig? = null

    /**
     * destroyWindowSurface acts only on surfaces in this set, and release destroys whatever is
     * left in it.
     */
    val windowSurfaces = linkedSetOf<EGLSurface>()

    var initialized = false
    /**
     * These flags stay set when release throws part way, so a later release skips steps that
     * already succeeded, and init refuses to run until a release completes.
     */
    var released = false
    var contextReleased = false
    var threadReleased = false

    internal val contextLossState = EglContextLostHolder()

    val log = TaggedLogger(
        logger = logger,
        tag = LOG_TAG
    )

    fun createWindowSurface(surface: Surface): EGLSurface {
        // A context loss seen earlier is rethrown before any EGL work is tried.
        contextLossState.lostException?.let { throw it }

        if (!isReady()) {
            return EGL14.EGL_NO_SURFACE
        }

        val config = this.config ?: return EGL14.EGL_NO_SURFACE
        val eglSurface = EGL14.eglCreateWindowSurface(
            display,
            config,
            surface,
            intArrayOf(EGL14.EGL_NONE),
            0
        )

        // On failure this logs the EGL error and throws only for a context loss; otherwise
        // EGL_NO_SURFACE is returned and not tracked.
        checkEgl(
            operation = "eglCreateWindowSurface",
            success = eglSurface != EGL14.EGL_NO_SURFACE
        )

        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            windowSurfaces += eglSurface
        }

        log.d {
            "[egl window surface created] " +
                "surface=$eglSurface"
        }

        return eglSurface
    }

    fun destroyWindowSurface(surface: EGLSurface): Boolean {
        if (!isReady() || surface !in windowSurfaces) {
            return false
        }

        // A surface still bound for draw or read is first swapped out for the pbuffer; if that
        // switch fails, the surface is kept and false is returned.
        if (EGL14.eglGetCurrentDisplay() == display &&
            (
                EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW) == surface ||
                    EGL14.eglGetCurrentSurface(EGL14.EGL_READ) == surface
                ) &&
            !makePbufferCurrent()
        ) {
            return false
        }

        val destroyed = EGL14.eglDestroySurface(display, surface)

        checkEgl(
            operation = "eglDestroySurface",
            success = destroyed
        )

        if (destroyed) {
            windowSurfaces -= surface
        }

        return destroyed
    }

    fun isCurrent(surface: EGLSurface): Boolean {
        // All four must match: same display and context, with the surface bound for both draw and
        // read.
        return EGL14.eglGetCurrentDisplay() == display &&
            EGL14.eglGetCurrentContext() == context &&
            EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW) == surface &&
            EGL14.eglGetCurrentSurface(EGL14.EGL_READ) == surface
    }

    fun init() {
        // Rejects a second init, and also init after a release that threw part way and left
        // released true.
        check(
            !initialized &&
                !released &&
                display == EGL14.EGL_NO_DISPLAY &&
                context == EGL14.EGL_NO_CONTEXT
        ) {
            "EGL 已初始化，必须先 release"
        }

        try {
            log.d {
                "[egl init start] api=2"
            }

            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)

            if (display == EGL14.EGL_NO_DISPLAY) {
                error("eglGetDisplay failed")
            }

            val version = IntArray(2)

            // eglInitialize writes the major version into version[0] and the minor version into
            // version[1].
            if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
                error("eglInitialize failed")
            }

            // Asks for 8 bits each of red, green, blue and alpha, renderable with OpenGL ES 2.
            val attributes = intArrayOf(
                EGL14.EGL_RED_SIZE,
                8,
                EGL14.EGL_GREEN_SIZE,
                8,
                EGL14.EGL_BLUE_SIZE,
                8,
                EGL14.EGL_ALPHA_SIZE,
                8,
                EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE
            )

            // Only one matching config is requested and the first is used; a successful call with
            // no match leaves configs[0] null and fails below.
            val configs = arrayOfNulls<EGLConfig>(1)
            val configCount = IntArray(1)

            if (!EGL14.eglChooseConfig(
                    display,
                    attributes,
                    0,
                    configs,
                    0,
                    configs.size,
                    configCount,
                    0
                )
            ) {
                error("eglChooseConfig failed")
            }

            config = configs[0] ?: error("No EGLConfig")

            // Client version 2 matches the ES2 renderable bit requested in the config.
            context = EGL14.eglCreateContext(
                display,
                config,
                EGL14.EGL_NO_CONTEXT,
                intArrayOf(
                    EGL14.EGL_CONTEXT_CLIENT_VERSION,
                    2,
                    EGL14.EGL_NONE
                ),
                0
            )

            if (context == EGL14.EGL_NO_CONTEXT) {
                error("eglCreateContext failed")
            }

            pbufferSurface = EGL14.eglCreatePbufferSurface(
                display,
                config,
                intArrayOf(
                    EGL14.EGL_WIDTH,
                    1,
                    EGL14.EGL_HEIGHT,
                    1,
                    EGL14.EGL_NONE
                ),
                0
            )

            if (pbufferSurface == EGL14.EGL_NO_SURFACE) {
                error("eglCreatePbufferSurface failed")
            }

            // The context is made current on the pbuffer at once, so the calling thread can issue
            // GL calls before any window surface exists.
            if (!EGL14.eglMakeCurrent(
                    display,
                    pbufferSurface,
                    pbufferSurface,
                    context
                )
            ) {
                error("eglMakeCurrent failed error=0x${Integer.toHexString(EGL14.eglGetError())}")
            }

            // Flags change only after every step succeeded, and any earlier loss is cleared
            // because this is a fresh context.
            initialized = true
            contextLossState.lostException = null
            released = false
            contextReleased = false
            threadReleased = false

            log.d {
                "[egl init success] " +
                    "major=${version[0]} " +
                    "minor=${version[1]}"
            }
        } catch (throwable: Throwable) {
            // Read before release() makes more EGL calls, since eglGetError reports only the
            // latest error and then resets it.
            val error = EGL14.eglGetError()
            logger.log(GlLogLevel.ERROR, LOG_TAG, throwable) {
                "[egl init failed] error=0x${Integer.toHexString(error)}"
            }

            try {
                // Tears down partial state such as a created display or context; a failure there
                // is attached as suppressed, so the original cause is what gets thrown.
                release()
            } catch (releaseThrowable: Throwable) {
                throwable.addSuppressed(releaseThrowable)
            }

            throw throwable
        }
    }

    fun isCurrentValid(): Boolean {
        // True only when no loss was latched, the handles are live, and the pbuffer rather than a
        // window is current on this thread.
        return contextLossState.lostException == null &&
            isReady() &&
            isCurrent(pbufferSurface)
    }

    fun isReady(): Boolean {
        return initialized &&
            !released &&
            display != EGL14.EGL_NO_DISPLAY &&
            context != EGL14.EGL_NO_CONTEXT &&
            pbufferSurface != EGL14.EGL_NO_SURFACE
    }

    fun makePbufferCurrent(): Boolean {
        contextLossState.lostException?.let { throw it }

        if (!isReady()) {
            return false
        }

        // Skips eglMakeCurrent when the binding would not change.
        if (isCurrent(pbufferSurface)) {
            return true
        }

        val success = EGL14.eglMakeCurrent(
            display,
            pbufferSurface,
            pbufferSurface,
            context
        )

        checkEgl(
            operation = "eglMakeCurrent pbuffer",
            success = success
        )

        // The binding is read back after the call, so true means the pbuffer really is current.
        return success && isCurrent(pbufferSurface)
    }

    fun makeCurrent(surface: EGLSurface): Boolean {
        contextLossState.lostException?.let { throw it }

        // EGL_NO_SURFACE is refused here; makePbufferCurrent is the way to leave window surfaces.
        if (!isReady() || surface == EGL14.EGL_NO_SURFACE) {
            return false
        }

        if (isCurrent(surface)) {
            return true
        }

        val success = EGL14.eglMakeCurrent(
            display,
            surface,
            surface,
            context
        )

        checkEgl(
            operation = "eglMakeCurrent window",
            success = success
        )

        return success && isCurrent(surface)
    }

    /** Unbinds the context from the calling thread, leaving every surface and the context alive. */
    fun releaseCurrent() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        }
    }

    fun checkEgl(
        operation: String,
        success: Boolean
    ) {
        if (!success) {
            // Read right after the failing call, because any later EGL call would replace the
            // error code.
            val error = EGL14.eglGetError()
            // Only the first loss is stored; later losses keep reporting that first operation.
            if (error == EGL14.EGL_CONTEXT_LOST && contextLossState.lostException == null) {
                contextLossState.lostException = EglContextLostException(operation)
            }

            logger.log(GlLogLevel.ERROR, LOG_TAG, null) {
                "[egl error] " +
                    "operation=$operation " +
                    "error=0x${Integer.toHexString(error)}"
            }

            // Errors other than a context loss are only logged, and the caller sees the false
            // result.
            contextLossState.lostException?.let { throw it }
        }
    }

    fun release(vararg extraSurfaces: EGLSurface) {
        log.d {
            "[egl release start] " +
                "extraSurfaces=${extraSurfaces.size}"
        }

        // When the display is already gone, only a pending eglReleaseThread and the field reset
        // below run.
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Marked released first so isReady turns false even if a later step throws.
            released = true
            initialized = false

            if (!contextReleased && context != EGL14.EGL_NO_CONTEXT) {
                // Unbinding first lets the surfaces and context below be destroyed now rather than
                // deferred while they are current.
                requireEgl(
                    operation = "eglMakeCurrent release",
                    success = EGL14.eglMakeCurrent(
                        display,
                        EGL14.EGL_NO_SURFACE,
                        EGL14.EGL_NO_SURFACE,
                        EGL14.EGL_NO_CONTEXT
                    )
                )
                contextReleased = true
            }

            var releaseError: Throwable? = null

            // A copy is iterated because successful destroys remove entries; one failure does not
            // stop the others, and failed surfaces stay in the set for a retry.
            windowSurfaces
                .toList()
                .forEach { surface ->
                    try {
                        requireEgl(
                            operation = "eglDestroySurface release",
                            success = EGL14.eglDestroySurface(display, surface)
                        )
                        windowSurfaces -= surface
                    } catch (throwable: Throwable) {
                        // The first error becomes the one thrown, and later ones are attached to
                        // it as suppressed.
                        releaseError = releaseError?.also {
                            it.addSuppressed(throwable)
                        } ?: throwable
                    }
                }

            if (pbufferSurface != EGL14.EGL_NO_SURFACE) {
                val localPbufferSurface = pbufferSurface

                try {
                    requireEgl(
                        operation = "eglDestroySurface release",
                        success = EGL14.eglDestroySurface(display, localPbufferSurface)
                    )
                    pbufferSurface = EGL14.EGL_NO_SURFACE
                } catch (throwable: Throwable) {
                    releaseError = releaseError?.also {
                        it.addSuppressed(throwable)
                    } ?: throwable
                }
            }
            // Surface errors are thrown before the context and display are destroyed, so those
            // steps are left for the next release call.
            releaseError?.let { throwable ->
                throw throwable
            }

            if (context != EGL14.EGL_NO_CONTEXT) {
                requireEgl(
                    operation = "eglDestroyContext release",
                    success = EGL14.eglDestroyContext(display, context)
                )
                context = EGL14.EGL_NO_CONTEXT
            }

            requireEgl(
                operation = "eglTerminate",
                success = EGL14.eglTerminate(display)
            )
            display = EGL14.EGL_NO_DISPLAY
        }

        // Runs only after a teardown set released; if it throws, a later release retries just this
        // step, because display is already gone.
        if (released && !threadReleased) {
            requireEgl(
                operation = "eglReleaseThread",
                success = EGL14.eglReleaseThread()
            )
            threadReleased = true
        }

        // Reached only when every step succeeded; clearing released and the other flags lets init
        // run again.
        pbufferSurface = EGL14.EGL_NO_SURFACE
        context = EGL14.EGL_NO_CONTEXT
        display = EGL14.EGL_NO_DISPLAY
        config = null
        released = false
        contextReleased = false
        threadReleased = false
    }

    fun requireEgl(
        operation: String,
        success: Boolean
    ) {
        // Unlike checkEgl, any failure here throws, carrying the EGL error code in hex.
        if (success) return

        val error = EGL14.eglGetError()
        val throwable = IllegalStateException(
            "$operation failed error=0x${Integer.toHexString(error)}"
        )
        logger.log(GlLogLevel.ERROR, LOG_TAG, throwable) {
            "[egl release failed] " +
                "operation=$operation " +
                "message=${throwable.message}"
        }
        throw throwable
    }

    fun swapBuffers(surface: EGLSurface): Boolean {
        contextLossState.lostException?.let { throw it }

        if (!isReady() || surface == EGL14.EGL_NO_SURFACE) {
            return false
        }

        val success = EGL14.eglSwapBuffers(display, surface)

        // A lost context during a swap surfaces as a thrown exception; other swap errors just
        // return false.
        checkEgl(
            operation = "eglSwapBuffers",
            success = success
        )

        return success
    }

    companion object {
        private const val LOG_TAG = "EglCore"
    }
}
