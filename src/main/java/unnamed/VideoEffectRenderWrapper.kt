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
    private val engine: FrameProcessor3,
    private val trackingCallback: (String) -> Unit,
    private val cleanup: () -> Unit,
) : VideoProcessor {

    /**
     * Built once and handed out by getConfig whenever the engine reports extra info.
     */
    private val outputCallback = CallbackAdapter3(this, 12)

    override fun getConfig(): SourceRef? {
        // The adapter is exposed only when getExtraInfo returns non-null without throwing;
        // otherwise getConfig returns null.
        val cameraCapable = runCatching {
            engine.getExtraInfo()
        }.getOrNull() != null
        return outputCallback.takeIf { cameraCapable }
    }

    override fun isReady(): Boolean = engine.isReady()

    /**
     * If isRenderable throws, the processor is treated as active.
     */
    override fun isActive(): Boolean = runCatching {
        engine.isRenderable()
    }.getOrDefault(true)

    override fun onInit(
        viewWidth: Int,
        viewHeight: Int,
        sourceHeight: Int,
    ): Boolean = runCatching {
        // A throw from init reports failure as false instead of escaping.
        engine.init(viewWidth, viewHeight, sourceHeight).a
    }.getOrDefault(false)

    override fun onDestroy(): Boolean = runCatching {
        engine.release().a
    }.getOrDefault(false)

    override fun createFilter(input: VideoProcessInput): VideoProcessResult {
        val cleanupAction = cleanup
        val nv21 = input.exactNv21
        val geometry = input.outputGeometry
        val identity = input.identity
        val cameraId = identity.source.id
        trackingCallback.invoke(cameraId)
        val result = try {
            engine.createProcessor(CameraProcessInput(
                textureId = input.textureId,
                target = input.textureTarget,
                width = input.width,
                height = input.height,
                format = input.rotationDegrees,
                timestampMs = identity.timestampNs / 1_000_000L,
                timestampNs = identity.timestampNs,
                textureMatrix = input.transform,
                vertexCoordinates = input.textureCoordinates,
                nv21 = nv21?.let { ByteBuffer.wrap(it.data).asReadOnlyBuffer() },
                nv21Bytes = nv21?.data,
                frameStamp = identity.frameId,
                textureWidth = input.textureWidth,
                textureHeight = input.textureHeight,
                uvWidth = nv21?.width ?: 0,
                uvHeight = nv21?.height ?: 0,
                outputGeometry = CameraProcessOutputGeometry(
                    outputWidth = geometry.outputWidth,
                    outputHeight = geometry.outputHeight,
                    processorSlot = RenderSlot(
                        index = geometry.processorSlot.index,
                        mirrored = geometry.processorSlot.mirrored,
                    ),
                    previewSlot = RenderSlot(
                        index = geometry.previewSlot.index,
                        mirrored = geometry.previewSlot.mirrored,
                    ),
                ),
                cameraId = cameraId,
                frameIdentity = identity,
                nv21PreprocessResult = input.exactNv21PreprocessResult,
            ))
        } catch (error: Throwable) {
            // Any Throwable from createProcessor, including Errors, becomes a failed result, so
            // createFilter itself never throws from processing.
            CameraProcessResult.failed()
        } finally {
            // Cleanup runs whether processing succeeded or threw, and before the result is
            // converted.
            cleanupAction.invoke()
        }
        // Only the success and changed flags are carried from the engine's result into the
        // returned value.
        return VideoProcessResult(
            success = result.success,
            changed = result.changed,
        )
    }

    override fun onOutputSizeChanged(
        width: Int,
        height: Int,
    ): Boolean = runCatching {
        // A throw from resize is reported as false.
        engine.resize(width, height).a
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
