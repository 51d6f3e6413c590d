/*
 * Draws the overlay videos of a VideoOverlayManager over the framebuffer that is current. Each
 * source gets an external OES texture wrapped in a SurfaceTexture, whose Surface is attached to the
 * source's player for this processor's owner (camera path or screen recording). prepareFrame, run
 * once per output frame on the GL thread, matches the targets to the manager's sources and latches
 * any new video frame with updateTexImage. drawState then draws one source as a quad at its screen
 * rectangle, scaled from the view size to the output size and rotated about its centre by the
 * source's rotation. onInit, prepareFrame, the draw calls and onDestroy must all run with the GL
 * context current.
 */
package com.yy.yycampro.home.impl.thunder.texture.processor

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.view.Surface
import com.yy.yycampro.home.impl.thunder.texture.video.VideoStreamSurfaceOwner
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.cos
import kotlin.math.sin
import tv.athena.klog.api.KLog
import unnamed.CameraProcessOutputGeometry
import unnamed.FrameCompositor
import unnamed.VideoOverlayManager
import unnamed.VideoOverlayState

class VideoOverlayProcessor(
    private val videoOverlayManager: VideoOverlayManager,
    private val owner: VideoStreamSurfaceOwner,
) {

    /**
     * The GL side of one source: its OES texture, the SurfaceTexture over it and the Surface handed
     * to the player. frameAvailable is raised by VideoOverlayFrameListener on the producer thread
     * and cleared when prepareFrame latches the frame; hasFrame stays true once a frame was
     * latched, so a quad is never drawn from an empty texture.
     */
    class StreamRenderTarget(
        @JvmField val sourceId: Long,
        @JvmField val textureId: Int,
        @JvmField val surfaceTexture: SurfaceTexture,
        @JvmField val surface: Surface,
    ) {
        @JvmField @Volatile var frameCallbackLogged = false
        @JvmField val frameAvailable = AtomicBoolean(false)
        @JvmField var hasFrame = false
        @JvmField val texMatrix = FloatArray(16)
    }

    /** While false, nothing is drawn; frames are still latched. */
    @Volatile
    var enabled = true

    /** True between a successful onInit and onDestroy. */
    @Volatile
    var initialized = false
        private set

    val logThrottle = FrameCompositor.ThrottledLogger()

    /** Touched only on the GL thread. */
    private val targets = HashMap<Long, StreamRenderTarget>()

    private var programId = 0
    private var positionHandle = -1
    private var texCoordHandle = -1
    private var texMatrixHandle = -1
    private var textureHandle = -1
    private var outputWidth = 0
    private var outputHeight = 0

    private val vertexBuffer: FloatBuffer = allocate(8)
    private val texCoordBuffer: FloatBuffer = allocate(8).apply {
        // Bottom-left, bottom-right, top-left, top-right in SurfaceTexture texture space.
        put(floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f))
        position(0)
    }

    /**
     * Sources that this processor may draw: stream-visible and without a stream error, ordered
     * bottom first by zOrder.
     */
    val renderableStates: List<VideoOverlayState>
        get() = videoOverlayManager.sources.values
            .filter { it.streamVisible && !it.streamError }
            .sortedBy { it.zOrder }

    fun isInitialized(): Boolean = initialized

    /** textureType is the caller's input target; overlay textures are always external OES. */
    fun onInit(textureType: Int, width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
        if (programId == 0) {
            programId = buildProgram()
            if (programId != 0) {
                positionHandle = GLES20.glGetAttribLocation(programId, "aPosition")
                texCoordHandle = GLES20.glGetAttribLocation(programId, "aTexCoord")
                texMatrixHandle = GLES20.glGetUniformLocation(programId, "uTexMatrix")
                textureHandle = GLES20.glGetUniformLocation(programId, "uTexture")
            }
        }
        initialized = programId != 0
        KLog.i(TAG, "onInit owner=$owner textureType=$textureType size=${width}x$height initialized=$initialized")
    }

    /**
     * Records the output size, creates or releases targets so they match the manager's sources,
     * and latches the newest frame of every target whose producer signalled one.
     */
    fun prepareFrame(
        textureId: Int,
        width: Int,
        height: Int,
        geometry: CameraProcessOutputGeometry,
        transformed: Boolean
    ) {
        if (!initialized) return
        outputWidth = width
        outputHeight = height
        syncTargets()
        for (target in targets.values) {
            if (target.frameAvailable.getAndSet(false)) {
                try {
                    target.surfaceTexture.updateTexImage()
                    target.surfaceTexture.getTransformMatrix(target.texMatrix)
                    target.hasFrame = true
                } catch (t: Throwable) {
                    logThrottle.logThrottled(
                        "latch_failed_${target.sourceId}",
                        "updateTexImage failed sourceId=${target.sourceId} owner=$owner: ${t.message}"
                    )
                }
            }
        }
    }

    /**
     * Draws every renderable source whose layerId is not in excludedIds, bottom first. The
     * excluded ids are the layers the compositor draws one by one in its own order.
     */
    fun drawUnordered(excludedIds: Set<String>, width: Int, height: Int) {
        if (!enabled || !initialized) return
        for (state in renderableStates) {
            if (state.layerId !in excludedIds) drawState(state, width, height)
        }
    }

    /**
     * Returns true only when the source has a latched frame, a valid rectangle and view size, and
     * was drawn.
     */
    fun drawState(state: VideoOverlayState, width: Int, height: Int): Boolean {
        if (!enabled || !initialized || width <= 0 || height <= 0) return false
        val target = targets[state.sourceId] ?: return false
        if (!target.hasFrame) return false
        val rect = state.screenRect
        if (state.viewWidth <= 0 || state.viewHeight <= 0 || rect.width() <= 0f || rect.height() <= 0f) {
            logThrottle.logThrottled(
                "draw_state_invalid_${state.layerId}",
                "drawState skipped: invalid geometry ${describeState(state)}"
            )
            return false
        }
        // The rectangle is in view pixels; scale it to output pixels and rotate about its centre.
        val scaleX = width.toFloat() / state.viewWidth
        val scaleY = height.toFloat() / state.viewHeight
        val left = rect.left * scaleX
        val right = rect.right * scaleX
        val top = rect.top * scaleY
        val bottom = rect.bottom * scaleY
        val cx = (left + right) / 2f
        val cy = (top + bottom) / 2f
        val radians = Math.toRadians(state.rotation.toDouble())
        val c = cos(radians).toFloat()
        val s = sin(radians).toFloat()
        // Same corner order as texCoordBuffer: bottom-left, bottom-right, top-left, top-right.
        val corners = floatArrayOf(left, bottom, right, bottom, left, top, right, top)
        val ndc = FloatArray(8)
        for (i in 0 until 4) {
            val dx = corners[i * 2] - cx
            val dy = corners[i * 2 + 1] - cy
            val x = cx + dx * c - dy * s
            val y = cy + dx * s + dy * c
            ndc[i * 2] = x / width * 2f - 1f
            ndc[i * 2 + 1] = 1f - y / height * 2f
        }
        vertexBuffer.clear()
        vertexBuffer.put(ndc)
        vertexBuffer.position(0)

        GLES20.glViewport(0, 0, width, height)
        GLES20.glUseProgram(programId)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, target.textureId)
        GLES20.glUniform1i(textureHandle, 0)
        GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, target.texMatrix, 0)
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer)
        GLES20.glEnableVertexAttribArray(texCoordHandle)
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
        GLES20.glUseProgram(0)
        return true
    }

    /** Detaches every surface from its player, frees the GL objects and the program. */
    fun onDestroy() {
        for (target in targets.values.toList()) releaseTarget(target)
        targets.clear()
        if (programId != 0) {
            GLES20.glDeleteProgram(programId)
            programId = 0
        }
        initialized = false
        KLog.i(TAG, "onDestroy owner=$owner")
    }

    private fun syncTargets() {
        val sources = videoOverlayManager.sources
        // Targets whose source is gone are released first.
        val stale = targets.keys.filter { it !in sources.keys }
        for (sourceId in stale) {
            targets.remove(sourceId)?.let { releaseTarget(it) }
        }
        for ((sourceId, state) in sources) {
            if (targets.containsKey(sourceId)) continue
            val textures = IntArray(1)
            GLES20.glGenTextures(1, textures, 0)
            val textureId = textures[0]
            if (textureId == 0) continue
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0)
            val surfaceTexture = SurfaceTexture(textureId)
            if (state.meta.width > 0 && state.meta.height > 0) {
                surfaceTexture.setDefaultBufferSize(state.meta.width, state.meta.height)
            }
            val target = StreamRenderTarget(sourceId, textureId, surfaceTexture, Surface(surfaceTexture))
            surfaceTexture.setOnFrameAvailableListener(VideoOverlayFrameListener(target, this, state))
            targets[sourceId] = target
            videoOverlayManager.attachSurface(sourceId, target.surface, owner)
            KLog.i(TAG, "target created owner=$owner textureId=$textureId ${describeState(state)}")
        }
    }

    private fun releaseTarget(target: StreamRenderTarget) {
        // The manager ignores the detach if another owner attached a surface meanwhile.
        videoOverlayManager.attachSurface(target.sourceId, null, owner)
        runCatching { target.surfaceTexture.setOnFrameAvailableListener(null) }
        runCatching { target.surface.release() }
        runCatching { target.surfaceTexture.release() }
        GLES20.glDeleteTextures(1, intArrayOf(target.textureId), 0)
    }

    private fun buildProgram(): Int {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER)
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER)
        if (vertexShader == 0 || fragmentShader == 0) {
            if (vertexShader != 0) GLES20.glDeleteShader(vertexShader)
            if (fragmentShader != 0) GLES20.glDeleteShader(fragmentShader)
            return 0
        }
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        GLES20.glDeleteShader(vertexShader)
        GLES20.glDeleteShader(fragmentShader)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            KLog.e(TAG, "program link failed: ${GLES20.glGetProgramInfoLog(program)}")
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }

    companion object {
        private const val TAG = "VideoOverlayProcessor"

        private const val VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
                "attribute vec4 aTexCoord;\n" +
                "uniform mat4 uTexMatrix;\n" +
                "varying vec2 vTexCoord;\n" +
                "void main() {\n" +
                "  gl_Position = aPosition;\n" +
                "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
                "}\n"

        private const val FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "uniform samplerExternalOES uTexture;\n" +
                "varying vec2 vTexCoord;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
                "}\n"

        /** One-line description of a source for logs. */
        @JvmStatic
        fun describeState(state: VideoOverlayState): String {
            val rect = state.screenRect
            return "sourceId=${state.sourceId} layerId=${state.layerId} generation=${state.generation} " +
                "streamVisible=${state.streamVisible} playing=${state.playing} streamError=${state.streamError} " +
                "rect=(${rect.left},${rect.top},${rect.width()}x${rect.height()}) view=${state.viewWidth}x${state.viewHeight} " +
                "z=${state.zOrder} rotation=${state.rotation}"
        }

        private fun allocate(floats: Int): FloatBuffer =
            ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()

        private fun compileShader(type: Int, source: String): Int {
            val shader = GLES20.glCreateShader(type)
            if (shader == 0) return 0
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
            val status = IntArray(1)
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
            if (status[0] == 0) {
                KLog.e(TAG, "shader compile failed: ${GLES20.glGetShaderInfoLog(shader)}")
                GLES20.glDeleteShader(shader)
                return 0
            }
            return shader
        }
    }
}
