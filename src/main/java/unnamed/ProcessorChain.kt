/*
 * Runs a list of frame processors in order on each frame, catching and logging every exception per
 * processor so that one failure does not stop the rest. onInit records the texture target and
 * marks the chain initialized. processFrame then initializes anything queued in pendingInit,
 * late-initializes enabled processors that still report uninitialized, and passes the frame to
 * each enabled, initialized processor. onDestroy tears the processors down but leaves them in the
 * list.
 */
package unnamed

import java.nio.FloatBuffer
import java.util.concurrent.CopyOnWriteArrayList

import tv.athena.klog.api.KLog

/**
 * 处理器链
 * 按顺序管理和执行多个处理器
 */
internal class ProcessorChain {

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so processors added or removed from another
     * thread during a frame neither throw nor affect the frame in progress.
     */
    val processors = CopyOnWriteArrayList<GeometryFrameProcessor>()

    // 等待在 GL 线程初始化的处理器
    val pendingInit = CopyOnWriteArrayList<GeometryFrameProcessor>()

    /**
     * Remembered from onInit and reused for every later initialization; it is still 0 if
     * processFrame initializes pending processors before onInit has run.
     */
    private var textureTarget: Int = 0

    var initialized = false

    /**
     * 初始化所有处理器
     */
    fun onInit(textureTarget: Int, width: Int, height: Int) {
        KLog.i(TAG, "onInit: textureTarget=$textureTarget, width=$width, height=$height")
        this.textureTarget = textureTarget
        this.initialized = true
        // A processor that initializes here is dropped from pendingInit so that processFrame
        // does not initialize it again; one whose onInit throws stays queued.
        processors.forEach { processor ->
            try {
                processor.onInit(textureTarget, width, height)
                pendingInit.remove(processor)
                KLog.i(TAG, "Processor ${processor.javaClass.simpleName} initialized")
            } catch (e: Exception) {
                KLog.e(TAG, "Failed to init processor: ${processor.javaClass.simpleName}", e)
            }
        }
    }

    /**
     * 更新输出尺寸
     */
    fun onOutputSizeChanged(width: Int, height: Int) {
        KLog.i(TAG, "onOutputSizeChanged: width=$width, height=$height")

        processors.forEach { processor ->
            try {
                processor.onOutputSizeChanged(width, height)
            } catch (e: Exception) {
                KLog.e(TAG, "Failed to change size: ${processor.javaClass.simpleName}", e)
            }
        }
    }

    /**
     * 处理帧
     * 确保所有处理器都已初始化,并依次处理帧
     */
    fun processFrame(
        textureId: Int,
        transformMatrix: FloatBuffer,
        width: Int,
        height: Int,
        geometry: CameraProcessOutputGeometry?
    ) {
        // 检查并初始化待初始化的处理器
        if (pendingInit.isNotEmpty()) {
            KLog.i(TAG, "Initializing ${pendingInit.size} pending processors in GL thread")
            pendingInit.forEach { processor ->
                try {
                    KLog.i(TAG, "Initializing processor: ${processor.javaClass.simpleName}")
                    processor.onInit(textureTarget, width, height)
                } catch (e: Exception) {
                    KLog.e(TAG, "Failed to init processor: ${processor.javaClass.simpleName}", e)
                }
            }
            // The queue is cleared even when some onInit calls threw; a failed processor then gets
            // another chance only through the late-init pass below, which needs the chain
            // initialized and the processor enabled.
            pendingInit.clear()
        }

        // 确保所有 processor 都被初始化
        if (initialized) {
            processors.forEach { processor ->
                if (!processor.isInitialized()) {
                    if (processor.isEnabled()) {
                        KLog.w(TAG, "Processor ${processor.javaClass.simpleName} not initialized, initializing now...")
                        try {
                            processor.onInit(textureTarget, width, height)
                            KLog.i(TAG, "Late initialization completed for ${processor.javaClass.simpleName}")
                        } catch (e: Exception) {
                            KLog.e(TAG, "Failed to late-init processor: ${processor.javaClass.simpleName}", e)
                        }
                    }
                }
            }
        }

        if (processors.isEmpty()) {
            // 处理器链为空
            return
        }

        // 依次执行每个处理器
        processors.forEach { processor ->
            if (processor.isEnabled() && processor.isInitialized()) {
                try {
                    // The geometry overload is used only for GeometryFrameProcessor instances and only
                    // when geometry is non-null; every processor receives the same textureId, not
                    // the previous processor's output.
                    if (geometry != null && processor is GeometryFrameProcessor) {
                        processor.processFrame(
                            textureId = textureId,
                            matrix = transformMatrix,
                            width = width,
                            height = height,
                            geometry = geometry
                        )
                    } else {
                        processor.drawFrame(textureId, transformMatrix, width, height)
                    }
                } catch (e: Exception) {
                    KLog.e(TAG, "Failed to process: ${processor.javaClass.simpleName}", e)
                }
            }
        }
    }

    /**
     * 销毁所有处理器
     */
    fun onDestroy() {
        KLog.i(TAG, "onDestroy")
        processors.forEach { processor ->
            try {
                processor.onDestroy()
            } catch (e: Exception) {
                KLog.e(TAG, "Failed to destroy processor: ${processor.javaClass.simpleName}", e)
            }
        }
        // Clearing the flag stops late initialization in processFrame until onInit runs again.
        initialized = false
    }

    companion object {
        private const val TAG = "ProcessorChain"
    }
}
