/*
 * Declares one asynchronous setup call that takes a FrameProcessor3 config and a watermark flag.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface FramePipelineConfigurer {
    fun configureFramePipelineAsync(
        processor: FrameProcessor3?,
        texturePipelineEnabled: Boolean
    ): CompletableFuture<Unit>
}
