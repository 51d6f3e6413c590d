/*
 * Draws textures with a TextureRenderer on the current GL context. getOutput captures the bound
 * framebuffer and viewport, and setOutput restores them. drawBaseImage keeps one texture sized to
 * the last request, copies the framebuffer into it and draws it back flipped. onInit must succeed
 * before any draw, and onDestroy frees the texture and the renderer. Failures go through
 * MultiListener.
 */
package unnamed

import android.opengl.GLES20

class GlBackgroundRenderer : GlOutputRenderer {
    /**
     * This is set only when init succeeds in onInit, and each draw path checks it first.
     */
    private var renderer: TextureRenderer? = null
    private var texWidth:Int = 0
    private var texHeight:Int = 0
    /**
     * A value of 0 means no texture exists yet. texWidth and texHeight record its storage size so
     * that storage is reallocated only when the size changes.
     */
    private var textureId: Int = 0
    /**
     * Clears the fields without making any GL call. onInit must run again before drawing, and the
     * next drawBaseImage then creates a new texture.
     */
    override fun onRelease() {
        textureId = 0
        texHeight = 0
        texWidth = 0
        this.renderer = null
    }

    /**
     * Captures the framebuffer id and the four viewport values so that setOutput can restore them
     * after other passes.
     */
    override fun getOutput(): CameraCompositeGlState {
        val intArray = IntArray(1)
        val intViewport = IntArray(4)
        GLES20.glGetIntegerv(36006,intArray,0)
        GLES20.glGetIntegerv(2978,intViewport,0)
        return CameraCompositeGlState(intArray[0],intViewport)
    }

    override fun getTextureId(): Int {
        val intArray = IntArray(1)
        GLES20.glGetFramebufferAttachmentParameteriv(
            36160,
            36064,
            36049,
            intArray,
            0
        )
        return intArray[0]
    }

    override fun setOutput(k: CameraCompositeGlState) {
        GLES20.glBindFramebuffer(36160,k.framebuffer)
        // The viewport values are x, y, width and height, in the order getOutput filled them.
        GLES20.glViewport(k.viewport[0],k.viewport[1],k.viewport[2],k.viewport[3])
    }

    override fun setListener(k: CameraProcessInput) {
        val renderer = this.renderer
        if (renderer != null) {
            renderer.drawTexture(
                k.textureTarget,
                k.textureId,
                k.textureBuffer,
                k.width,
                k.height,
                k.width,
                k.height
            )
            if (renderer.lastError !=0){
                MultiListener.throwIllegalState("基础纹理绘制失败")
            }
        } else {
            MultiListener.throwIllegalState("基础 renderer 尚未初始化或 Context 已失效")
            return
        }
    }

    override fun getWidth(): Int {
        return GLES20.glGetError()
    }

    override fun drawBaseImage(width: Int, height: Int, flipVertical: Boolean) {
        // Sizes that are zero or negative, such as 0x720, are rejected before any GL work.
        if (width<=0||height<=0){
            MultiListener.throwIllegalArgument("底图镜像尺寸必须为正数")
            return
        }
        val renderer = this.renderer
        if (renderer == null){
            MultiListener.throwIllegalState("底图镜像 renderer 尚未初始化")
            return
        }

        // The texture name is created once and reused until onDestroy or onRelease.
        if (textureId == 0) {
            val ids = IntArray(1)
            GLES20.glGenTextures(1, ids, 0)
            textureId = ids[0]
            if (textureId == 0) {
                MultiListener.throwIllegalState("底图镜像纹理创建失败")
                return
            }
        }
        GLES20.glBindTexture(3553,textureId)
        // For example, a 1280x720 call after a 1280x720 call skips this block, but 720x1280
        // reallocates. The size is recorded only after the error check passes, so a failed
        // allocation is retried on the next call.
        if (texWidth != width || texHeight != height) {
            // Passing null allocates storage without uploading any pixels, and the copy below
            // fills it.
            GLES20.glTexImage2D(
                3553,
                0,
                6408,
                width,
                height,
                0,
                6408,
                5121,
                null
            )
            GLES20.glTexParameteri(
                3553,
                10241,
                9729
            )
            GLES20.glTexParameteri(
                3553,
                10240,
                9729
            )
            GLES20.glTexParameteri(
                3553,
                10242,
                33071
            )
            GLES20.glTexParameteri(
                3553,
                10243,
                33071
            )
            if (GLES20.glGetError() != 0) {
                MultiListener.throwIllegalState("底图镜像纹理分配失败")
                return
            }
            this.texWidth = width
            this.texHeight = height
        }


        // Copies width by height pixels from the lower-left corner of the read framebuffer, so the
        // requested size must fit inside that framebuffer.
        GLES20.glCopyTexSubImage2D(
            3553,
            0,
            0,
            0,
            0,
            0,
            width,
            height
        )
        if (GLES20.glGetError() != 0) {
            MultiListener.throwIllegalState("底图镜像纹理复制失败")
            return
        }

        try {
            // Unbinding the buffer and turning these capabilities off stops state left by earlier
            // passes from changing the draw-back.
            GLES20.glBindBuffer(34962,0)
            GLES20.glDisable(3042)
            GLES20.glDisable(3089)
            GLES20.glDisable(2929)
            GLES20.glDisable(2884)
            GLES20.glColorMask(true, true, true, true)

            // The two flags are always opposite. A true argument flips vertically only, and false
            // mirrors horizontally only.
            renderer.flipHorizontal = !flipVertical
            renderer.flipVertical = flipVertical

            renderer.drawTexture(
                3553,
                textureId,
                null,
                width,
                height,
                width,
                height
            )
            if (renderer.lastError!=0){
                throw IllegalStateException("底图镜像回写失败")
            }

        }finally {
            // The flags are reset even when the draw throws, so later setListener draws are not
            // mirrored.
            renderer.flipHorizontal = false
            renderer.flipVertical = false
        }
    }

    /**
     * The delete needs the owning context to be current.
     */
    override fun onDestroy() {
        val i = textureId
        if (i!=0){ GLES20.glDeleteTextures(1, intArrayOf(i), 0) }
        textureId = 0
        texWidth = 0
        texHeight = 0
        renderer?.destroy()
        renderer = null
    }

    /**
     * Any earlier renderer is destroyed first, so calling onInit twice never keeps two. If init
     * fails, renderer stays null and every draw method reports it.
     */
    override fun onInit() {
        renderer?.destroy()
        renderer = null
        val textureRenderer = TextureRenderer(EglContextHolder.DEFAULT)
        val init = textureRenderer.init()
        if (init){
            renderer = textureRenderer
        }else{
            MultiListener.throwIllegalState("基础 GL renderer 初始化失败");
        }
    }
}
