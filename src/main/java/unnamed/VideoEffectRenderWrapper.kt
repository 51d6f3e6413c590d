/*
 * Adapts an engine to the VideoProcessor contract. Most engine calls are wrapped in runCatching,
 * so an engine exception becomes a fixed default instead of propagating. The defaults differ by
 * call: true for isActive, false for init, destroy, resize and isPaused. createFilter converts
 * each input frame into a CameraProcessInput, calls trackingCallback with the camera id before
 * processing, and always runs the cleanup action afterward. onRegionChanged and release call the
 * engine directly, so their exceptions do reach the caller.
 */
package unnamed

import java.nio.ByteBuffer

class VideoEffectRenderWrapper(
    private val engine: CameraFrameProcessor,
    private val trackingCallback: (String) -> Unit,
    private val cleanup: () -> Unit,
) : VideoProcessor {

    override fun isReady(): Boolean = engine.isReady()

    /**
     * If isRenderable throws, the processor is treated as active.
     */
    override fun isActive(): Boolean = runCatching {
        engine.isRenderable
    }.getOrDefault(true)

    override fun onInit(
        width: Int,
        height: Int,
        textureId: Int,
    ): Boolean = runCatching {
        // A throw from init reports failure as false instead of escaping.
        engine.init(textureId, width, height).continuationSafe
    }.getOrDefault(false)

    override fun onDestroy(): Boolean = runCatching {
        engine.release().continuationSafe
    }.getOrDefault(false)

    override fun createFilter(input: VideoProcessInput): VideoProcessResult {
        val cleanupAction = cleanup
        val nv21 = input.exactNv21
        val geometry = input.outputGeometry
        val identity = input.identity
        val cameraId = identity.source.sourceId
        trackingCallback.invoke(cameraId)
        val result = try {
            engine.createProcessor(CameraProcessInput(
                textureId = input.textureId,
                textureTarget = input.textureTarget,
                width = input.width,
                height = input.height,
                rotation = input.rotationDegrees,
                timestampMs = identity.timestampNs / 1_000_000L,
                timestampNs = identity.timestampNs,
                transform = input.transform,
                textureBuffer = input.textureCoordinates,
                yuvBuffer = nv21?.let { ByteBuffer.wrap(it.data).asReadOnlyBuffer() },
                yuvData = nv21?.data,
                frameIndex = identity.frameId,
                textureWidth = input.textureWidth,
                textureHeight = input.textureHeight,
                yuvWidth = nv21?.width ?: 0,
                yuvHeight = nv21?.height ?: 0,
                outputGeometry = CameraProcessOutputGeometry(
                    outputWidth = geometry.outputWidth,
                    outputHeight = geometry.outputHeight,
                    processorToOutput = geometry.processorSlot,
                    outputToPreview = geometry.previewSlot,
                ),
                sourceId = cameraId,
                sourceIdentity = identity,
                captureStageResult = input.exactNv21PreprocessResult,
            ))
        } catch (error: Throwable) {
            // Any Throwable from createProcessor, including Errors, becomes a failed result, so
            // createFilter itself never throws from processing.
            CameraProcessorCallbackResult.createUnsafe()
        } finally {
            // Cleanup runs whether processing succeeded or threw, and before the result is
            // converted.
            cleanupAction.invoke()
        }
        // Only the processed and continuation-safe flags are carried from the engine's result
        // into the returned value.
        return VideoProcessResult(
            processed = result.processed,
            continuationSafe = result.continuationSafe,
        )
    }

    override fun onOutputSizeChanged(
        width: Int,
        height: Int,
    ): Boolean = runCatching {
        // A throw from resize is reported as false.
        engine.resize(width, height).continuationSafe
    }.getOrDefault(false)

    override fun isPaused(): Boolean = runCatching {
        // If isAvailable throws, false is returned.
        engine.isAvailable()
    }.getOrDefault(false)

    override fun onRegionChanged(
        width: Int,
        height: Int,
    ): Boolean = engine.acceptsSize(width, height)

    override fun release() {
        // Delegates to the engine's reset without catching, unlike onDestroy, which calls release
        // and swallows errors.
        engine.reset()
    }
}
