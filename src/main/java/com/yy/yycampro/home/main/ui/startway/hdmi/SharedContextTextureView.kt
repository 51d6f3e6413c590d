/*
 * Provides a `TextureView` that creates its own EGL display, ES 2.0 context and window surface on
 * the view's `SurfaceTexture`, then compiles a pass-through textured-quad shader program. Setup
 * runs in this order: `onSurfaceTextureAvailable` stores the surface under `lock` and may call
 * `setupEgl`. That method initializes EGL, picks a config, creates the context and window surface,
 * makes them current through `makeCurrentWithRetry`, and finally calls `initGl` to build the
 * program. An exception during setup, or destruction of the surface, calls `releaseEgl`. It
 * unbinds and destroys every handle, resets each one to its `EGL_NO_*` sentinel and clears
 * `isInitialized`. The EGL handles, `programId` and `isInitialized` are shared among these
 * callbacks and are changed under `lock`.
 */
package com.yy.yycampro.home.main.ui.startway.hdmi

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import java.nio.ByteBuffer
import java.nio.ByteOrder
import tv.athena.klog.api.KLog
import unnamed.InsetsApplier

class SharedContextTextureView(
    context: Context,
    attrs: AttributeSet?,
) : TextureView(context, attrs), TextureView.SurfaceTextureListener {

    companion object {
        /**
         * A full-screen quad in clip space, in triangle-strip order: bottom-left, bottom-right,
         * top-left, top-right.
         */
        private val VERTEX_COORDS = floatArrayOf(
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
        )
        /**
         * Texture corners listed in the same order as `VERTEX_COORDS`, so each vertex pairs with
         * the matching corner of the 0..1 texture space.
         */
        private val TEXTURE_COORDS = floatArrayOf(
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
        )

        // 检查GL调用是否出错的工具方法
        private fun checkGlError(operation: String) {
            // `glGetError` returns and clears one error flag per call, so only one pending error
            // is reported each time this runs.
            val error = GLES20.glGetError()
            if (error != GLES20.GL_NO_ERROR) {
                var errorString = when (error) {
                    GLES20.GL_INVALID_ENUM -> "GL_INVALID_ENUM"
                    GLES20.GL_INVALID_VALUE -> "GL_INVALID_VALUE"
                    GLES20.GL_INVALID_OPERATION -> "GL_INVALID_OPERATION"
                    GLES20.GL_OUT_OF_MEMORY -> "GL_OUT_OF_MEMORY"
                    GLES20.GL_INVALID_FRAMEBUFFER_OPERATION -> "GL_INVALID_FRAMEBUFFER_OPERATION"
                    else -> "Unknown error: 0x${Integer.toHexString(error)}"
                }
                Log.e("SharedContextTexView", "$operation failed with error: $errorString (0x${Integer.toHexString(error)})")
            }
        }

        // 检查并重试 eglMakeCurrent
        private fun makeCurrentWithRetry(view: SharedContextTextureView): Boolean {
            // The three early checks reject handles that are still at their sentinels, so a partly
            // built EGL state is never made current.
            val maxRetries = 3
            val baseDelayMs = 10L // 基础延迟 10ms

            if (view.eglDisplay == EGL14.EGL_NO_DISPLAY) {
                Log.e("SharedContextTexView", "Invalid EGL display")
                return false
            }

            if (view.eglSurface == EGL14.EGL_NO_SURFACE) {
                Log.e("SharedContextTexView", "Invalid EGL surface")
                return false
            }

            if (view.eglContext == EGL14.EGL_NO_CONTEXT) {
                Log.e("SharedContextTexView", "Invalid EGL context")
                return false
            }

            for (attempt in 0 until maxRetries) {
                // The same surface is bound for both drawing and reading.
                if (EGL14.eglMakeCurrent(view.eglDisplay, view.eglSurface, view.eglSurface, view.eglContext)) {
                    if (attempt > 0) {
                        KLog.i("SharedContextTexView", "eglMakeCurrent succeeded after ${attempt + 1} attempts")
                    }
                    return true
                }

                val error = EGL14.eglGetError()
                KLog.w("SharedContextTexView", "eglMakeCurrent attempt ${attempt + 1} failed: 0x${Integer.toHexString(error)}")

                // Retries happen only on `EGL_BAD_ACCESS`. Any other error code stops the loop at
                // once.
                if (error != EGL14.EGL_BAD_ACCESS) {
                    // 只有 BAD_ACCESS 错误才重试
                    break
                }

                // 指数退避延迟
                val delayMs = baseDelayMs * (1 shl attempt) // 10ms, 20ms, 40ms
                try {
                    KLog.w("SharedContextTexView", "Waiting ${delayMs}ms before retry...")
                    Thread.sleep(delayMs)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag cleared by the caught exception, so callers
                    // higher up can still see the interrupt.
                    Thread.currentThread().interrupt()
                    break
                }

                // 检查EGL状态是否仍然有效
                if (EGL14.eglQueryString(view.eglDisplay, EGL14.EGL_EXTENSIONS) == null) {
                    KLog.e("SharedContextTexView", "EGL display is invalid: 0x${Integer.toHexString(EGL14.eglGetError())}")
                    KLog.e("SharedContextTexView", "EGL state is invalid, cannot retry")
                    break
                }
            }

            // Reached by every break as well as by running out of attempts. The logged count is
            // always `maxRetries`, whatever the number actually tried.
            KLog.e("SharedContextTexView", "eglMakeCurrent failed after $maxRetries attempts")
            return false
        }

        // 编译着色器
        private fun compileShader(type: Int, source: String): Int {
            // Returns 0 on any failure: when creation fails, or when compilation fails, after the
            // failed shader is deleted. Callers treat 0 as failure.
            val shader = GLES20.glCreateShader(type)
            if (shader == 0) {
                Log.e("SharedContextTexView", "Failed to create shader")
                return 0
            }

            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)

            val compileStatus = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0)
            if (compileStatus[0] == 0) {
                val log = GLES20.glGetShaderInfoLog(shader)
                Log.e("SharedContextTexView", "Failed to compile shader: $log")
                GLES20.glDeleteShader(shader)
                return 0
            }

            return shader
        }
    }

    private var surfaceTexture: SurfaceTexture? = null
    /**
     * The `EGL_NO_*` sentinels mean "not created". `makeCurrentWithRetry` and `releaseEgl` test
     * against them.
     */
    private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var programId = 0
    private var positionLocation = 0
    private var texCoordLocation = 0
    private var isInitialized = false
    private var eglConfig: EGLConfig? = null

    /**
     * Passed to `eglCreateContext` as the context to share GL objects with. `EGL_NO_CONTEXT` there
     * means the new context shares nothing.
     */
    private val sharedContext: EGLContext = EGL14.EGL_NO_CONTEXT

    // 用于同步的对象
    private val lock = Any()

    init {
        // The view listens to its own surface events. Because it is not opaque, transparent pixels
        // show what lies behind it.
        setSurfaceTextureListener(this)
        isOpaque = false
    }

    /**
     * Must run with the context already current, because every `GLES20` call here acts on the
     * current context.
     */
    private fun initGl() {
        KLog.i("SharedContextTexView", "Initializing OpenGL resources")

        // 创建顶点缓冲区
        val vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.size * 4).apply {
            order(ByteOrder.nativeOrder())
            asFloatBuffer().apply {
                put(VERTEX_COORDS)
                position(0)
            }
        }

        // 创建纹理坐标缓冲区
        val texCoordBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDS.size * 4).apply {
            order(ByteOrder.nativeOrder())
            asFloatBuffer().apply {
                put(TEXTURE_COORDS)
                position(0)
            }
        }

        // 编译着色器
        val vertexShader = """
            #version 100
            attribute vec4 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = aPosition;
                vTexCoord = aTexCoord;
            }
        """.trimIndent()

        val fragmentShader = """
            #version 100
            precision mediump float;
            varying vec2 vTexCoord;
            uniform sampler2D uTexture;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """.trimIndent()

        // Every failure in the nested steps deletes what that step had made and leaves `program`
        // at 0. The shaders are deleted only after a successful link, since the linked program
        // keeps what it needs.
        var program = 0
        val vShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader)
        if (vShader != 0) {
            val fShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
            if (fShader == 0) {
                GLES20.glDeleteShader(vShader)
            } else {
                val createdProgram = GLES20.glCreateProgram()
                if (createdProgram == 0) {
                    Log.e("SharedContextTexView", "Failed to create program")
                } else {
                    GLES20.glAttachShader(createdProgram, vShader)
                    GLES20.glAttachShader(createdProgram, fShader)
                    GLES20.glLinkProgram(createdProgram)

                    val linkStatus = IntArray(1)
                    GLES20.glGetProgramiv(createdProgram, GLES20.GL_LINK_STATUS, linkStatus, 0)
                    if (linkStatus[0] != GLES20.GL_TRUE) {
                        val log = GLES20.glGetProgramInfoLog(createdProgram)
                        Log.e("SharedContextTexView", "Failed to link program: $log")
                        GLES20.glDeleteProgram(createdProgram)
                    } else {
                        // 删除着色器
                        GLES20.glDeleteShader(vShader)
                        GLES20.glDeleteShader(fShader)
                        program = createdProgram
                    }
                }
            }
        }
        programId = program

        // A program id of 0 goes to `InsetsApplier.throwRuntime`, and the `return` stops before
        // any location queries.
        if (programId == 0) {
            InsetsApplier.throwRuntime("Failed to create shader program")
            return
        }

        // 获取着色器属性位置
        positionLocation = GLES20.glGetAttribLocation(programId, "aPosition")
        texCoordLocation = GLES20.glGetAttribLocation(programId, "aTexCoord")
        val textureLocation = GLES20.glGetUniformLocation(programId, "uTexture")

        KLog.i("SharedContextTexView", "Shader locations - Position: $positionLocation, TexCoord: $texCoordLocation, Texture: $textureLocation")
        checkGlError("initGL")
    }

    private fun releaseEgl() {
        KLog.i("SharedContextTexView", "Releasing EGL resources")
        // The Java monitor is reentrant, so the synchronized callers can call this while already
        // holding `lock`.
        synchronized(lock) {
            if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
                // Unbinds first so that the surface and context are not current when they are
                // destroyed, then terminates the display. Each handle is reset to its sentinel, so
                // a second call skips the EGL part.
                EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
                if (eglSurface != EGL14.EGL_NO_SURFACE) {
                    EGL14.eglDestroySurface(eglDisplay, eglSurface)
                    eglSurface = EGL14.EGL_NO_SURFACE
                }
                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglDestroyContext(eglDisplay, eglContext)
                    eglContext = EGL14.EGL_NO_CONTEXT
                }
                EGL14.eglTerminate(eglDisplay)
                eglDisplay = EGL14.EGL_NO_DISPLAY
            }

            if (programId != 0) {
                GLES20.glDeleteProgram(programId)
                programId = 0
            }

            isInitialized = false

            checkGlError("releaseEGL")
            KLog.i("SharedContextTexView", "Releasing EGL resources complete")
        }
    }

    private fun setupEgl() {
        // Each early return logs and leaves any handles already created assigned, with
        // `isInitialized` still false. Only an exception makes this method call `releaseEgl`
        // itself.
        val sharedCtx = this.sharedContext
        KLog.i("SharedContextTexView", "Setting up EGL...")
        try {
            // 获取EGL显示
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
                Log.e("SharedContextTexView", "Failed to get EGL display")
                return
            }

            // 初始化EGL
            val version = IntArray(2)
            // The major and minor EGL version are written to indices 0 and 1 of one array.
            if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
                Log.e("SharedContextTexView", "Failed to initialize EGL")
                return
            }
            KLog.i("SharedContextTexView", "EGL version: ${version[0]}.${version[1]}")

            // 配置EGL
            val configAttributes = intArrayOf(
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 0,
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE,
            )

            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            // At most one config is requested. A `numConfigs` of 0 means no config matched, even
            // when the call itself returns true.
            if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
                Log.e("SharedContextTexView", "Failed to choose EGL config")
                return
            }
            this@SharedContextTextureView.eglConfig = configs[0]

            // 创建OpenGL ES 2.0上下文，共享现有上下文
            val contextAttributes = intArrayOf(
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL14.EGL_NONE,
            )

            eglContext = EGL14.eglCreateContext(eglDisplay, this.eglConfig, sharedCtx, contextAttributes, 0)
            if (eglContext == EGL14.EGL_NO_CONTEXT) {
                Log.e("SharedContextTexView", "Failed to create EGL context")
                return
            }
            KLog.i("SharedContextTexView", "EGL context created (shared with: $sharedCtx)")

            // 创建表面
            val surfaceAttributes = intArrayOf(EGL14.EGL_NONE)
            // Draws into the `SurfaceTexture` stored by `onSurfaceTextureAvailable`, so this step
            // needs `surfaceTexture` to be set first.
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, this.eglConfig, surfaceTexture, surfaceAttributes, 0)
            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                Log.e("SharedContextTexView", "Failed to create window surface")
                return
            }

            // 设置当前上下文，带重试机制
            if (!makeCurrentWithRetry(this@SharedContextTextureView)) {
                Log.e("SharedContextTexView", "Failed to make context current")
                return
            }

            // 初始化OpenGL资源
            initGl()

            // Set only after every step has succeeded. `onSurfaceTextureAvailable` checks it to
            // avoid a second setup.
            isInitialized = true
            KLog.i("SharedContextTexView", "EGL setup complete")
        } catch (e: Exception) {
            Log.e("SharedContextTexView", "EGL setup failed", e)
            releaseEgl()
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        KLog.i("SharedContextTexView", "Surface available: ${width}x$height")
        // `lock` is held through all of `setupEgl`, including any retry sleeps in
        // `makeCurrentWithRetry`.
        synchronized(lock) {
            surfaceTexture = surface

            // 如果已经有共享上下文，立即初始化GL
            if (sharedContext != EGL14.EGL_NO_CONTEXT && !isInitialized) {
                setupEgl()
            }
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        KLog.i("SharedContextTexView", "Surface destroyed")
        synchronized(lock) {
            // Returning true lets `TextureView` release the `SurfaceTexture` once this callback
            // ends.
            releaseEgl()
        }
        return true
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        // Only logs the new size; the EGL surface and program are left as they are.
        KLog.i("SharedContextTexView", "Surface size changed: ${width}x$height")
        synchronized(lock) {
        }
    }

    /**
     * Nothing is done when a new frame arrives.
     */
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // 内容更新时调用
    }
}
