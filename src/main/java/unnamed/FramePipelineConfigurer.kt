/*
 * Declares one asynchronous setup call that sets the frame processor and whether the texture
 * pipeline is on.
 */
package unnamed

import java.util.concurrent.CompletableFuture

interface FramePipelineConfigurer {
    fun configureFramePipelineAsync(
        processor: CameraFrameProcessor?,
        texturePipelineEnabled: Boolean
    ): CompletableFuture<Unit>
}
