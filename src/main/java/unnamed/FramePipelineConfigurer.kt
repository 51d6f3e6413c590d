/*
 * Declares one asynchronous setup call that takes a FrameProcessor3 config and a watermark flag.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface FramePipelineConfigurer {
    fun configureFramePipelineAsync(
        pipelineConfig: FrameProcessor3,
        disableWatermark: Boolean
    ): CompletableFuture<*>
}
