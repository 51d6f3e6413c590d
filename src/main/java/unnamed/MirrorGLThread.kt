/*
 * A dedicated thread that owns an EGL context and a window surface for the given SurfaceHolder. It
 * draws textures taken from frameQueue onto that surface until running is cleared or the thread is
 * interrupted. The context can share objects with a caller-supplied context. run always follows
 * the order initEgl, initRenderer, renderLoop, and ends with release in finally. Other threads
 * talk to it only through volatile fields and the queue. running must be true before the loop
 * begins, or the loop exits at once.
 */
package unnamed

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.view.SurfaceHolder
import java.nio.FloatBuffer
import kotlin.concurrent.withLock
import tv.athena.klog.api.KLog

/**
 * Dedicated GL thread that renders mirror frames onto the surface.
 */
internal class MirrorGLThread(
    val surfaceHolder: SurfaceHolder,
    val sharedContext: EGLContext?
) : Thread("MirrorGLThread") {

    val threadName = "MirrorGLThread"

    /**
     * The loop checks this on every pass and between queued frames, so clearing it stops drawing
     * after the current frame and lets run move on to release.
     */
    @Volatile
    public var running = false

    // EGL resources
    var eglDisplay: EGLDisplay? = null
    /**
     * Created and made current on this thread in initEgl, used by swapBuffers, and destroyed in
     * release.
     */
    var eglContext: EGLContext? = null
    var eglSurface: EGLSurface? = null

    // GL renderer
    var textureRenderer: GLTextureRenderer? = null

    // Viewport size
    @Volatile public var viewportWidth = 0
    /**
     * Written only by the render loop from the pending values, and both stay 0 until the first
     * update is applied; renderFrame sets the GL viewport from them on every frame.
     */
    @Volatile public var viewportHeight = 0

    // Pending viewport size update (applied by the GL thread)
    @Volatile var pendingWidth = 0
    /**
     * Writers should store pendingWidth and pendingHeight before setting viewportDirty, because
     * the loop copies them only after it sees the flag.
     */
    @Volatile var pendingHeight = 0
    @Volatile var viewportDirty = false

    // Pending flip settings (applied when the renderer is created)
    @Volatile public var pendingFlipVertical = false

    // Frame counter for debugging
    var frameCount = 0

    // Frame queue read by the render loop
    public val frameQueue: TextureBufferPool = TextureBufferPool()

    /**
     * A failure inside initEgl or initRenderer throws past the loop, is logged here, and still
     * reaches release through finally.
     */
    override fun run() {
        
        try {
            KLog.i(threadName, "GL thread started")
            initEgl()
            // The renderer is built only after initEgl has made a context current on this thread.
            initRenderer() 
            renderLoop()
        } catch (e: Exception) {
            KLog.e(threadName, "GL thread error", e)
        } finally {
            release()
            KLog.i(threadName, "GL thread stopped")
        }
    }

    /**
     * Initialize EGL display, context, and surface.
     */
    fun initEgl() {
       
        // Get EGL display
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            
            throw RuntimeException("Unable to get EGL14 display")
        }

        // Initialize EGL
        val version = IntArray(2)
        // eglInitialize writes the major version into version[0] and the minor version into
        // version[1].
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
           
            throw RuntimeException("Unable to initialize EGL14")
        }
        KLog.i(threadName, "EGL version: ${version[0]}.${version[1]}")

        // Choose EGL config
        val configAttribs = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        // At most one matching config is requested, and configs[0] is used for both the context
        // and the window surface.
        if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)) {
         
            throw RuntimeException("Unable to choose EGL config")
        }

        // Create EGL context (shared with the given context if provided)
        val contextAttribs = intArrayOf(
            EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL14.EGL_NONE
        )
        // With a shared context, textures created in that context can be drawn here;
        // EGL_NO_CONTEXT gives an unshared context instead.
        eglContext = EGL14.eglCreateContext(
            eglDisplay,
            configs[0],
            sharedContext ?: EGL14.EGL_NO_CONTEXT,
            contextAttribs,
            0
        )
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            
            throw RuntimeException("Unable to create EGL context")
        }
        KLog.i(threadName, "EGL context created, shared: ${sharedContext != null}")

        // Create EGL surface from SurfaceHolder
        val surfaceAttribs = intArrayOf(EGL14.EGL_NONE)
        // Wraps the holder's Surface as it is at this moment, so that Surface must already exist
        // when the thread starts.
        eglSurface = EGL14.eglCreateWindowSurface(
            eglDisplay,
            configs[0],
            surfaceHolder.surface,
            surfaceAttribs,
            0
        )
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            
            throw RuntimeException("Unable to create window surface")
        }

        // Make context current
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
           
            throw RuntimeException("Unable to make EGL context current")
        }
        // From here the context is current on this thread, which every later GL call in
        // initRenderer, renderFrame and release relies on.
        KLog.i(threadName, "EGL initialized successfully")
    }

    /**
     * Initialize GL renderer.
     */
    fun initRenderer() {
    
        KLog.i(threadName, "initGL start, surface size: ${viewportWidth}x${viewportHeight}")
        

        // Create renderer
        KLog.i(threadName, "Creating GLTextureRenderer...")
        textureRenderer = GLTextureRenderer()
        
        // Init renderer
        KLog.i(threadName, "Calling GLTextureRenderer.init()...")

        try {
            textureRenderer?.init(
            )

            KLog.i(threadName, "GLTextureRenderer.init() completed successfully")

            // Apply pending flip settings immediately after renderer is created
            textureRenderer?.let { created ->
                created.flipHorizontal = false
                // Horizontal flip is always forced off. Vertical flip takes pendingFlipVertical as
                // it is now; this class reads it nowhere else, so later changes are not applied
                // here.
                created.flipVertical = pendingFlipVertical
                KLog.i(threadName, "✅ Applied pending flip settings: H=false, V=$pendingFlipVertical")
            }
            
            // Check if programOES and program2D were created
            val renderer = textureRenderer
            if (renderer != null) {
                // Try to access private fields for debugging
                try {
                    // Reads the renderer's private program ids by reflection for logging only; any
                    // failure is logged and setup continues.
                    val program2DField = GLTextureRenderer::class.java.getDeclaredField("program2D")
                    program2DField.isAccessible = true
                    val program2D = program2DField.getInt(renderer)
                    
                    val programOESField = GLTextureRenderer::class.java.getDeclaredField("programOES")
                    programOESField.isAccessible = true
                    val programOES = programOESField.getInt(renderer)
                    
                    KLog.i(threadName, "✅ Programs created: 2D=$program2D, OES=$programOES")
                } catch (e: Exception) {
                    KLog.e(threadName, "Failed to get program values", e)
                }
            }
        } catch (e: Exception) {
        
            KLog.e(threadName, "GLTextureRenderer.init() failed!", e)
            // Rethrown so that run logs it and goes straight to release without entering the loop.
            throw e
        }
    
        KLog.i(threadName, "GL resources initialized, textureRenderer=$textureRenderer")
    }

    /**
     * Main render loop.
     */
    fun renderLoop() {
     
        KLog.i(threadName, "Render loop started")

        // Also ends when the thread is interrupted, even while running is still true.
        while (running && !isInterrupted) {
            try {
                // Check and apply pending viewport updates
                if (viewportDirty) {
                    // The flag is cleared before the sizes are copied, so a resize posted during
                    // the copy raises it again and is applied on the next pass.
                    viewportDirty = false
                    viewportWidth = pendingWidth
                    viewportHeight = pendingHeight
                    GLES20.glViewport(0, 0, viewportWidth, viewportHeight)
                    KLog.i(threadName, "✅ Viewport updated to ${viewportWidth}x${viewportHeight}")
                }

                // Wait for a new frame

                if (frameQueue.awaitFrame()) {
                    // Render all available frames
                    var data = frameQueue.acquire()
                    // Drains every queued frame before waiting again, rechecking running so that a
                    // stop takes effect between frames.
                    while (data != null && running) {
                        frameCount++

                        // Log the first 3 frames and every 30th frame
                        if (frameCount <= 3 || frameCount % 30 == 0) {
                           
                            // frameCount counts drawn frames; this logs frames 1, 2 and 3, then
                            // 30, 60, 90 and so on.
                            KLog.i(threadName, "📦 Read mirror frame #$frameCount: id=${data.textureId}")
                        }

                        // Render the frame
                        renderFrame(
                            data.textureId,
                            data.textureCoord,
                            data.width,
                            data.height
                        )

                        // Swap buffers to display
                        swapBuffers()

                        data = frameQueue.acquire() 
                    }
                } else {
                    // When the wait yields no frame, nothing is drawn; this warning repeats on
                    // each such pass until the first frame has been rendered.
                    if (frameCount == 0) {
                        KLog.w(threadName, "No frames received yet, waiting...")
                    }
                }

            } catch (e: InterruptedException) {
                KLog.i(threadName, "Render loop interrupted")
                // An interrupt ends the loop, while any other exception is only logged, so one
                // failed frame does not stop rendering.
                break
            } catch (e: Exception) {
                KLog.e(threadName, "Error in render loop", e)
            }
        }

        // Release current frame
        frameQueue.lock.withLock {
            // Under the pool's lock, clears acquiredIndex so that no slot stays marked as acquired
            // once the loop has ended.
            frameQueue.acquiredIndex = -1
        }

        KLog.i(threadName, "Render loop stopped, total frames: $frameCount")
    }

    /**
     * Render a single frame.
     */
    fun renderFrame(textureId: Int, textureCoord: FloatBuffer, width: Int, height: Int) {
        // Debug: Log input parameters (first 3 frames)
        if (frameCount <= 3) {
            KLog.i(threadName, "🎨 renderFrame #$frameCount: target=0x${GLES20.GL_TEXTURE_2D.toString(16)}, id=$textureId, size=${width}x${height}, viewport=${viewportWidth}x${viewportHeight}")
        }
        
        // Clear (black background)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        // Clears to opaque black on every frame, so any area the texture does not cover shows
        // black.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        // Set viewport to match surface size
        GLES20.glViewport(0, 0, viewportWidth, viewportHeight)

        // Draw the frame
        val renderer = textureRenderer
        // Without a renderer the frame is cleared but not drawn; the caller still swaps, so a
        // black frame is shown.
        if (renderer == null) {
        
            KLog.e(threadName, "❌ textureRenderer is null! Cannot render frame")
            return
        }
        
        // Always use regular texture (no OES)
        val actualTarget = GLES20.GL_TEXTURE_2D
        if (frameCount <= 3) {
           
            KLog.i(threadName, "🎨 #$frameCount Calling renderer.drawTexture(target=0x${GLES20.GL_TEXTURE_2D.toString(16)}, id=$textureId)...")
        }
        if (frameCount == 1) {
        
            KLog.i(threadName, "🎨 actualTarget=0x${actualTarget.toString(16)}")
        }
        // The target is always GL_TEXTURE_2D, so queued frames must be ordinary 2D textures; both
        // the texture size and the viewport size are passed.
        renderer.drawTexture(
            target = actualTarget,
            texId = textureId,
            texMatrix = textureCoord,
            texWidth = width,
            texHeight = height,
            width = viewportWidth,
            height = viewportHeight
        )
        
        if (frameCount <= 3) {
            KLog.i(threadName, "🎨 #$frameCount renderer.drawTexture() returned")
        }

        // Check for OpenGL errors
        val error = GLES20.glGetError()
        // Only one pending GL error flag is read and logged, and the frame is not redrawn.
        if (error != GLES20.GL_NO_ERROR) {
           
            KLog.e(threadName, "❌ OpenGL Error in renderFrame: $error (0x${error.toString(16)})")
        }
    }

    /**
     * Swap EGL buffers to display rendered frame.
     */
    fun swapBuffers() {
        // Presents the drawn frame; a failed swap is only logged, and the loop moves on to the
        // next frame.
        val success = EGL14.eglSwapBuffers(eglDisplay, eglSurface)
        if (!success) {
            val error = EGL14.eglGetError()
            KLog.e(threadName, "❌ Failed to swap buffers, error: $error (0x${error.toString(16)})")
        } else {
            if (frameCount <= 3) {
                KLog.i(threadName, "✅ swapBuffers #$frameCount success")
            }
        }
    }

    /**
     * Release all GL resources.
     */
    fun release() {
        // Release renderer
        textureRenderer?.destroy()

        // Release frame buffers
        if (frameQueue.initialized) {
            // Pooled frame buffers and the pool's renderer are freed and the pool is reset under
            // its lock, while this thread's context is still current and before EGL is torn down.
            frameQueue.lock.withLock {
                for (slot in frameQueue.slots) {
                    slot.frameBuffer?.release()
                }
                frameQueue.pendingCount = 0
                frameQueue.writeIndex = -1
                frameQueue.acquiredIndex = -1
                frameQueue.renderer?.destroy()
                frameQueue.renderer = null
                frameQueue.initialized = false
            }
        }

        // Release EGL resources
        eglDisplay?.let { display ->
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            // The context is unbound from this thread before the surface and context are destroyed
            // and the display is terminated.
            eglSurface?.let { EGL14.eglDestroySurface(display, it) }
            eglContext?.let { EGL14.eglDestroyContext(display, it) }
            EGL14.eglTerminate(display)
        }

        // Nulled so that a second release skips the EGL teardown.
        eglDisplay = null
        eglSurface = null
        eglContext = null

        KLog.i(threadName, "Cleanup completed")
    }
}
