/*
 * Passes each frame to a fixed list of GPU renderers and hands back the input texture id
 * unchanged. onInit sets up every renderer before marking the compositor initialized. Both
 * drawFrame and processFrame go through processFrame2, which skips the frame unless the compositor is
 * enabled and initialized. Otherwise it either lets the Orderer process all renderers or, when
 * output geometry is given, draws each initialized renderer with that transform, and then asks the
 * Orderer for the frame's order, which is used only for logging. onDestroy clears the initialized
 * flag first and then tears down every renderer, even if some of them throw.
 */
package unnamed

import java.nio.FloatBuffer
import java.util.concurrent.ConcurrentHashMap
import tv.athena.klog.api.KLog

/**
 * Overlay processor that forwards each frame to its renderers.
 */
class FrameCompositor(
    overlayApi: OverlayLayerApi,
    processors: List<GpuFilter>,
) : GeometryFrameProcessor {

    private val renderers: List<GpuFilter> = processors

    /**
     * Built over the same renderer list that onInit, onOutputSizeChanged and onDestroy walk
     * directly.
     */
    private val orderer: Orderer = Orderer(overlayApi, renderers)

    /**
     * Rate-limits the per-frame log lines; see ThrottledLogger.
     */
    private val throttledLogger = ThrottledLogger()

    /**
     * Volatile so that flag changes made on one thread are seen by the thread that runs
     * processFrame2.
     */
    @Volatile
    var enabled: Boolean = true

    @Volatile
    private var initialized: Boolean = false

    override fun isEnabled(): Boolean = enabled

    override fun isInitialized(): Boolean = initialized

    override fun onInit(textureTarget: Int, width: Int, height: Int) {
        renderers.forEach { renderer ->
            renderer.onInit(textureTarget, width, height)
        }
        // Set only after every renderer's onInit has returned, so if any of them throws, the flag
        // stays false and all frames are skipped.
        initialized = true
        KLog.i(TAG, buildString {
            append("onInit textureTarget=")
            append(textureTarget)
            append(" size=")
            append(width)
            append("x")
            append(height)
            append(" renderers=")
            append(renderers.map { it.javaClass.simpleName })
        })
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        renderers.forEach { renderer ->
            renderer.onOutputSizeChanged(width, height)
        }
        KLog.i(TAG, "onOutputSizeChanged size=${width}x$height")
    }

    /**
     * The result is always the input texture id, because the renderers never produce a replacement
     * texture here.
     */
    override fun drawFrame(inputTextureId: Int, texMatrix: FloatBuffer, width: Int, height: Int): Int {
        processFrame2(inputTextureId, texMatrix, width, height, null)
        return inputTextureId
    }

    override fun processFrame(
        inputTextureId: Int,
        texMatrix: FloatBuffer,
        width: Int,
        height: Int,
        geometry: CameraProcessOutputGeometry,
    ): Int {
        processFrame2(inputTextureId, texMatrix, width, height, geometry)
        return inputTextureId
    }


    fun processFrame2(
        inputTextureId: Int,
        texMatrix: FloatBuffer,
        width: Int,
        height: Int,
        geometry: CameraProcessOutputGeometry?
    ) {
        // Skipped frames log under their own key, so a stream of skips produces at most one line
        // every two seconds.
        if (!enabled || !initialized) {
            throttledLogger.logThrottled(
                "process_disabled",
                buildString {
                    append("onProcess skipped enabled=")
                    append(enabled)
                    append(" initialized=")
                    append(initialized)
                    append(" inputTextureId=")
                    append(inputTextureId)
                    append(" size=")
                    append(width)
                    append("x")
                    append(height)
                }
            )
            return
        }
        // A null geometry is the path the log summary calls "legacy".
        if (geometry == null) {
            orderer.processAll(inputTextureId, texMatrix, width, height)
        } else {
            // Renderers that are not yet initialized are left out, and the rest draw in list
            // order.
            orderer.renderers
                .filter { it.isInitialized }
                .forEach { renderer ->
                    renderer.drawWithTransform(inputTextureId, texMatrix, width, height, geometry)
                }
        }
        // The order is computed after drawing and is used only to build the log messages below.
        val frameOrdered = orderer.computeOrder(width, height)
        val geometrySummary =
            geometry?.run {
                "output=${outputWidth}x$outputHeight " +
                        "processorToOutput=${processorToOutput.rotation}/${processorToOutput.mirrored} " +
                        "outputToPreview=${outputToPreview.rotation}/${outputToPreview.mirrored}"
            } ?: "legacy"
        // Unordered and ordered frames log under separate keys, so one kind does not throttle the
        // other.
        if (frameOrdered.orderedIds.isEmpty()) {
            throttledLogger.logThrottled(
                "process_unordered",
                buildString {
                    append("onProcess unordered inputTextureId=")
                    append(inputTextureId)
                    append(" size=")
                    append(width)
                    append("x")
                    append(height)
                    append(" geometry=")
                    append(geometrySummary)
                    append(" activeRenderers=")
                    append(frameOrdered.activeRenderers.map {
                        it.javaClass.simpleName
                    })
                }
            )
        } else {
            throttledLogger.logThrottled(
                "process_ordered",
                buildString {
                    append("onProcess ordered inputTextureId=")
                    append(inputTextureId)
                    append(" size=")
                    append(width)
                    append("x")
                    append(height)
                    append(" geometry=")
                    append(geometrySummary)
                    append(" orderedIds=")
                    append(frameOrdered.orderedIds)
                    append(" drawnIds=")
                    append(frameOrdered.drawnIds)
                    append(" missingIds=")
                    append(frameOrdered.missingIds)
                    append(" activeRenderers=")
                    append(frameOrdered.activeRenderers.map {
                        it.javaClass.simpleName
                    })
                }
            )
        }
    }

    override fun onDestroy() {
        // Cleared before teardown, so a concurrent processFrame2 takes the skip branch while the
        // renderers are being destroyed.
        initialized = false
        val failures = mutableListOf<String>()
        // Each renderer's teardown is wrapped in runCatching, so one failure neither stops the
        // remaining renderers nor escapes the method; the failing names are gathered for the
        // summary log.
        renderers.forEach { renderer ->
            renderer.runCatching {
                onDestroy()
            }.onFailure { error ->
                failures += renderer.javaClass.simpleName
                KLog.e(TAG, "onDestroy failed renderer=${renderer.javaClass.simpleName}", error)
            }
        }
        if (failures.isEmpty()) {
            KLog.i(TAG, "onDestroy")
        } else {
            KLog.e(TAG, "onDestroy completed with failures=$failures")
        }
    }

    /**
     * Logs a message only if at least 2000 ms have passed since the last logged message with the
     * same key. The first call for a key always logs, because its missing timestamp counts as 0;
     * for example, calls at t, t+1000 and t+2000 log at t and t+2000 only.
     */
    class ThrottledLogger {
        private val lastLogTimes = ConcurrentHashMap<String, Long>()

        fun logThrottled(key: String, message: String) {
            val currentTime = System.currentTimeMillis()
            val lastTime = lastLogTimes[key] ?: 0L
            if (currentTime - lastTime >= 2000) {
                lastLogTimes[key] = currentTime
                KLog.i(TAG, message)
            }
        }
    }

    companion object {
        /**
         * This tag is shared by every log line in the class, including those from ThrottledLogger.
         */
        private const val TAG = "CompositeOverlayProcessor"
    }
}
