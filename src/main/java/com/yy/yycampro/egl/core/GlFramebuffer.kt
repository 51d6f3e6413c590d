/*
 * Creates and owns an offscreen render target: an RGBA texture attached as the color buffer of a
 * framebuffer object. create allocates both, checks that the framebuffer is complete, and either
 * returns a wrapper or deletes whatever it made before rethrowing. bindViewport directs rendering
 * into it, and release deletes the GL names. Every method issues GL calls, so a context must be
 * current on the calling thread.
 */
package com.yy.yycampro.egl.core

import android.opengl.GLES20.*
import android.util.Size
import unnamed.GlLogHelper
import unnamed.TaggedLogger
import unnamed.TaggedLoggerFactory

/**
 * texture and framebuffer are GL object names where 0 means none; release skips a 0 name.
 */
class GlFramebuffer(
    val texture: Int,
    val framebuffer: Int,
    logger: GlLogger
) {

    val log = TaggedLoggerFactory.create(logger, LOG_TAG)

    /**
     * Only binds and sets the viewport; passing the size given to create makes drawing cover the
     * whole texture.
     */
    fun bindViewport(
        width: Int,
        height: Int
    ) {
        glBindFramebuffer(
            GL_FRAMEBUFFER,
            framebuffer
        )

        glViewport(
            0,
            0,
            width,
            height
        )
    }

    fun release() {
        log.logger.log(GlLogLevel.DEBUG, log.tag, null) {
            "[release gl framebuffer] " +
                "frameBuffer=$framebuffer " +
                "texture=$texture"
        }

        // The framebuffer is deleted before its attached texture, and neither name is reset to 0
        // afterwards.
        if (framebuffer != 0) {
            glDeleteFramebuffers(
                1,
                intArrayOf(framebuffer),
                0
            )
        }

        if (texture != 0) {
            glDeleteTextures(
                1,
                intArrayOf(texture),
                0
            )
        }
    }

    companion object {

        fun create(
            size: Size,
            logger: GlLogger
        ): GlFramebuffer {
            val log = TaggedLogger(
                logger = logger,
                tag = LOG_TAG
            )
            // A zero or negative dimension throws IllegalArgumentException before any GL object
            // exists.
            require(size.width > 0 && size.height > 0) {
                "FBO 尺寸必须为正数"
            }

            // Declared outside the try so the catch can delete whatever was generated; a slot
            // still 0 means nothing was made.
            val textures = IntArray(1)
            val framebuffers = IntArray(1)

            try {
                glGenTextures(
                    1,
                    textures,
                    0
                )

                val texture = textures[0]

                check(texture != 0) {
                    "glGenTextures output failed"
                }

                glBindTexture(
                    GL_TEXTURE_2D,
                    texture
                )

                // A null data pointer allocates storage without uploading pixels; for example,
                // 1280x720 holds 1280*720 = 921600 four-byte RGBA texels.
                glTexImage2D(
                    GL_TEXTURE_2D,
                    0,
                    GL_RGBA,
                    size.width,
                    size.height,
                    0,
                    GL_RGBA,
                    GL_UNSIGNED_BYTE,
                    null
                )

                // LINEAR filtering with CLAMP_TO_EDGE keeps a texture without mipmaps complete
                // under OpenGL ES 2, including at non-power-of-two sizes.
                glTexParameteri(
                    GL_TEXTURE_2D,
                    GL_TEXTURE_MIN_FILTER,
                    GL_LINEAR
                )

                glTexParameteri(
                    GL_TEXTURE_2D,
                    GL_TEXTURE_MAG_FILTER,
                    GL_LINEAR
                )

                glTexParameteri(
                    GL_TEXTURE_2D,
                    GL_TEXTURE_WRAP_S,
                    GL_CLAMP_TO_EDGE
                )

                glTexParameteri(
                    GL_TEXTURE_2D,
                    GL_TEXTURE_WRAP_T,
                    GL_CLAMP_TO_EDGE
                )

                glGenFramebuffers(
                    1,
                    framebuffers,
                    0
                )

                val framebuffer = framebuffers[0]

                check(framebuffer != 0) {
                    "glGenFramebuffers failed"
                }

                glBindFramebuffer(
                    GL_FRAMEBUFFER,
                    framebuffer
                )

                glFramebufferTexture2D(
                    GL_FRAMEBUFFER,
                    GL_COLOR_ATTACHMENT0,
                    GL_TEXTURE_2D,
                    texture,
                    0
                )

                // An incomplete framebuffer throws, which sends control to the cleanup in the
                // catch.
                val status = glCheckFramebufferStatus(GL_FRAMEBUFFER)

                check(status == GL_FRAMEBUFFER_COMPLETE) {
                    "output framebuffer incomplete"
                }

                glBindFramebuffer(
                    GL_FRAMEBUFFER,
                    0
                )

                glBindTexture(
                    GL_TEXTURE_2D,
                    0
                )

                log.d {
                    "[create gl framebuffer] " +
                        "size=$size " +
                        "texture=$texture " +
                        "frameBuffer=$framebuffer"
                }

                // If this throws, the catch below deletes both objects even though they were
                // created.
                GlLogHelper.checkGlError(logger, "创建 FBO ${size.width}x${size.height}")

                return GlFramebuffer(
                    texture = texture,
                    framebuffer = framebuffer,
                    logger = logger
                )
            } catch (throwable: Throwable) {
                try {
                    // A failing error check here is attached as suppressed, so the original
                    // exception is the one rethrown.
                    GlLogHelper.checkGlError(logger, "FBO 创建失败")
                } catch (checkThrowable: Throwable) {
                    throwable.addSuppressed(checkThrowable)
                }

                if (framebuffers[0] != 0) {
                    glDeleteFramebuffers(
                        1,
                        framebuffers,
                        0
                    )
                }

                if (textures[0] != 0) {
                    glDeleteTextures(
                        1,
                        textures,
                        0
                    )
                }

                throw throwable
            } finally {
                // Runs on success and failure alike, leaving the framebuffer and 2D texture
                // bindings at 0 rather than restoring the caller's earlier bindings.
                glBindFramebuffer(
                    GL_FRAMEBUFFER,
                    0
                )

                glBindTexture(
                    GL_TEXTURE_2D,
                    0
                )
            }
        }

        private const val LOG_TAG = "GlFramebufferTarget"
    }
}
