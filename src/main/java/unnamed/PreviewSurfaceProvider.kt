/*
 * A function run either directly or as a GL task. Kinds 0 and 1 create an EGL window surface for
 * the preview target. The default kind records a new preview target on the VideoPipeline and, when
 * needed, posts a kind-0 instance to the pipeline's GL queue. The secondary constructor builds
 * kind 1.
 */
package unnamed

import android.opengl.EGL14
import com.yy.yycampro.video.pipeline.VideoPipeline

class PreviewSurfaceProvider(
    private val request: VideoPreviewTarget?,
    private val pipeline: VideoPipeline,
    private val kind: Int,
) : () -> Any? {

    constructor(pipeline: VideoPipeline, request: VideoPreviewTarget?) : this(
        request, pipeline, 1
    )

    override fun invoke(): Any? {
        return when (kind) {
            // Kind 0 returns null when there is no target, and throws IllegalStateException when
            // EGL returns EGL_NO_SURFACE.
            0 -> {
                this.request?.let {
                    val draw = pipeline.surfaceFactory.createWindowSurface(it.surface)
                    if (draw == EGL14.EGL_NO_SURFACE) {
                        error("预览窗口创建失败")
                    }
                    draw
                }
            }

            1 -> {
                // Kind 1 throws NullPointerException on a null target.
                val value = this.request!!
                val draw = pipeline.surfaceFactory.createWindowSurface(value.surface)
                if (draw == EGL14.EGL_NO_SURFACE) {
                    error("重建预览窗口失败")
                }
                draw
            }

            else -> {
                var previewTarget = this.request
                // An unavailable target is treated as no target. A remaining target must have a
                // valid surface and a positive size, or require throws IllegalArgumentException.
                if (previewTarget == null || !previewTarget.isAvailable()) {
                    previewTarget = null
                }
                require(
                    previewTarget == null ||
                            (previewTarget.surface.isValid && previewTarget.width > 0 && previewTarget.height > 0)
                )
                val b = pipeline
                val isOutsideActivity = pipeline.previewInvalidated
                // Work is skipped only when the preview is not invalidated and the same Surface
                // object is already set.
                val oneOf = (!isOutsideActivity && pipeline.previewTarget?.surface === previewTarget?.surface)
                // 预览目标的 Surface 变化或需要重建时，向 GL 任务队列投递重建任务
                if (oneOf.not()) {
                    val sureOf = PreviewSurfaceProvider(previewTarget, pipeline, 0)
                    val queue = b.glTasks
                    if (isOutsideActivity) {
                        // When the preview is invalidated, BuiltinAction(11) is queued ahead of
                        // the surface task, so it runs first.
                        queue.post(BuiltinAction(11))
                        queue.post(sureOf)
                    } else {
                        queue.post(sureOf)
                    }
                }
                b.previewTarget = previewTarget
                b.previewInvalidated = false
                b.previewState.rendered = false
                // Clearing rendered and redrawing any last frame makes the new target show content
                // before the next render.
                if (b.lastFrame != null) {
                    b.redrawLastFrame()
                }
                b.requestRender()
                Unit
            }
        }
    }

}
