/*
 * Bundles the GL-thread jobs of a VideoGlPipeline into one function object, with opCode fixed at
 * construction choosing the job. Code 0 brings up EGL, compiles the external-texture program, sets
 * up the frame drawer and then marks frameState as 1. Codes 3 to 11 do teardown work: clearing the
 * output surface to black, releasing targets, emptying the texture cache or dropping a program.
 * Codes 1 and 2 both defer to the frame processor. Any other code returns the pipeline's last
 * error, or a fixed message when none is set.
 */
package unnamed

import android.opengl.EGL14
import android.opengl.GLES20
import com.yy.yycampro.egl.core.GlLogLevel
import com.yy.yycampro.video.pipeline.VideoGlPipeline

class PipelineTask(
    val pipeline: VideoGlPipeline,
    val opCode: Int
) : () -> Any {
    override fun invoke(): Any {
        when (opCode) {
            0 -> {
                try {
                    // Init comes first because the shader compilation and drawer setup below issue
                    // GL calls.
                    pipeline.eglContext.init()
                    pipeline.logger.log(GlLogLevel.INFO, "VideoGlPipeline", null) { "egl init" }
                    val oesProgram = pipeline.oesProgram
                    // The vertex shader multiplies each texture coordinate by uTransform, and the
                    // fragment shader samples a samplerExternalOES. The third argument names that
                    // transform uniform.
                    oesProgram.program = GlPrograms.create(
                        "\n            attribute vec4 aPosition;\n            attribute vec4 aTexCoord;\n            uniform mat4 uTransform;\n            varying vec2 vTexCoord;\n            void main() {\n                gl_Position = aPosition;\n                vTexCoord = (uTransform * aTexCoord).xy;\n            }\n        ",
                        "\n            #extension GL_OES_EGL_image_external : require\n            precision mediump float;\n            varying vec2 vTexCoord;\n            uniform samplerExternalOES uTexture;\n            void main() {\n                gl_FragColor = texture2D(uTexture, vTexCoord);\n            }\n        ",
                        "uTransform",
                        "oes program",
                        oesProgram.logger
                    )
                    pipeline.frameDrawer.setup()
                    // A context creation is counted only after every setup step succeeded; any
                    // throw above skips it.
                    pipeline.statsSnapshot = pipeline.statsSnapshot.copy(
                        contextCreations = pipeline.statsSnapshot.contextCreations + 1L
                    )
                } catch (t: Throwable) {
                    // On any failure the EGL context is released before the exception is rethrown,
                    // so the caller still sees the original error.
                    pipeline.eglContext.release()
                    throw t
                }
                return Unit
            }

            1 -> {
                // Returns the processor's onDestroy result, or true when no frame processor is
                // set.
                return pipeline.frameProcessor?.onDestroy() ?: true
            }

            2 -> {
                return pipeline.frameProcessor?.onDestroy() ?: true
            }

            3 -> {
                val eglContext = pipeline.eglContext
                // ready is cleared even when nothing is drawn below, for example when there is
                // no preview target.
                pipeline.lastPreviewDraw.ready = false
                val target = pipeline.preview
                if (target != null) {
                    val isAlive = target.isAvailable
                    // Drawing needs a pipeline that is not released, a live target and a real EGL
                    // surface. Otherwise only the flag above changes.
                    if (!pipeline.released.get() && isAlive() && pipeline.outputSurface() != EGL14.EGL_NO_SURFACE) {
                        // Clear the output surface to black
                        try {
                            if (eglContext.makeCurrent(pipeline.outputSurface())) {
                                VideoGlPipeline.resetGlState()
                                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                                GLES20.glViewport(0, 0, target.width, target.height)
                                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
                                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                                // Liveness is checked again right before the swap, so a target
                                // that stopped being alive after the clear is not presented.
                                if (isAlive()) {
                                    eglContext.swapBuffers(pipeline.outputSurface())
                                }
                            }
                        } finally {
                            // Runs in finally, so the context is released from this thread even
                            // when makeCurrent returned false or a GL call threw.
                            eglContext.releaseCurrent()
                        }
                    }
                }
                return Unit
            }

            4 -> {
                pipeline.releaseProcessedTarget()
                return Unit
            }

            5 -> {
                pipeline.releaseOutputTargets()
                return Unit
            }

            6 -> {
                pipeline.releaseEncodeTarget()
                return Unit
            }

            7 -> {
                val textureCache = pipeline.textureCache
                val textures = textureCache.textures
                textureCache.framebuffer?.release()
                textureCache.framebuffer = null
                textureCache.copyProgram?.release()
                textureCache.copyProgram = null
                textureCache.readIndex = -1
                textureCache.writeIndex = -1
                textureCache.pendingFrame = null
                val drawer = textureCache.drawer
                drawer.program?.release()
                drawer.program = null
                textureCache.initialized = false
                // Delete the textures only if at least one of them was created
                for (id in textures) {
                    if (id != 0) {
                        // One call deletes the whole array, and GL ignores zero names in it. The
                        // break makes this happen at most once; for example, ids [0, 7, 0] give a
                        // single glDeleteTextures over all three.
                        GLES20.glDeleteTextures(textures.size, textures, 0)
                        break
                    }
                }
                // Ids are zeroed after deletion, so a second run of this task finds no non-zero id
                // and skips the delete.
                textureCache.textures.fill(0)
                textureCache.transform.fill(0f)
                textureCache.lastFrame = null
                textureCache.width = 0
                textureCache.height = 0
                return Unit
            }

            8 -> {
                pipeline.releaseProcessedTarget()
                return Unit
            }

            9 -> {
                pipeline.releaseOutputTargets()
                return Unit
            }

            10 -> {
                val oesProgram = pipeline.oesProgram
                // The program is released and nulled so that opCode 0 can assign a fresh one
                // later.
                oesProgram.program?.release()
                oesProgram.program = null
                return Unit
            }

            11 -> {
                val frameDrawer = pipeline.frameDrawer
                frameDrawer.program?.release()
                frameDrawer.program = null
                return Unit
            }

            else -> return pipeline.lastError ?: "GL 失败"
        }
    }
}
