/*
 * Adapts an OverlayImageProcessor to the GpuFilter interface and passes lifecycle, output size and
 * target updates straight to it. Neither draw call renders anything itself; both only prepare a
 * frame on the processor. drawBuffer builds its own geometry from the texture size with the
 * transform flag off. drawWithTransform passes the caller's geometry with the flag on.
 * setBoolParam is the one path that draws, rendering a single named image immediately.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.processor.OverlayImageProcessor
import java.nio.FloatBuffer

/**
 * 适配器：将 [OverlayImageProcessor] 包装为 [GpuFilter]。
 */
class OverlayProcessorWrapper(private val processor: OverlayImageProcessor) : GpuFilter {

    override fun drawBuffer(textureId: Int, cubeBuffer: FloatBuffer?, textureWidth: Int, textureHeight: Int) {
        // 非变换路径：转发到 OverlayImageProcessor 的 prepareFrame
        processor.prepareFrame(textureWidth, textureHeight, CameraProcessOutputGeometry(textureWidth, textureHeight), false)
    }


    override fun updateTargets(targets: Set<*>, surfaceWidth: Int, surfaceHeight: Int) {
        processor.renderImages(targets.filterIsInstance<String>().toSet(), surfaceWidth, surfaceHeight)
    }

    override fun drawWithTransform(textureId: Int, cubeBuffer: FloatBuffer?, textureWidth: Int, textureHeight: Int, geometry: CameraProcessOutputGeometry) {
        processor.prepareFrame(textureWidth, textureHeight, geometry, true)
    }

    /**
     * Treats param as a key into processor.images. It copies that image and computes its crop
     * while holding processor.lock, so the draw then works on a stable snapshot outside the lock.
     * Returns true only when the snapshot is visible, has a non-zero texture and was drawn; every
     * other case returns false.
     */
    override fun setBoolParam(resultCode: Int, index: Int, param: String): Boolean {
        if (processor.isRenderable()) {
            val snapshotState = synchronized(processor.lock) {
                val latest = processor.images[param]
                if (latest != null) {
                    val snapshot = OverlayImageProcessor.copyWithTextureId(latest, latest.textureId)
                    snapshot to processor.computeCrop(snapshot)
                } else null
            }

            if (snapshotState != null) {
                val (snapshot, crops) = snapshotState
                if (snapshot.visible && snapshot.textureId != 0) {
                    // The output size is read under the same lock because other processor methods
                    // may change it while this method draws.
                    val (width, height) = synchronized(processor.lock) {
                        processor.outputWidth to processor.outputHeight
                    }

                    // The crop map is built only when computeCrop returned a value, and it is
                    // keyed by the snapshot's key.
                    val cropMap = if (crops != null) mapOf(snapshot.key to crops) else null
                    // 按快照绘制
                    processor.renderer.drawImages(listOf(snapshot), width, height, cropMap)
                    return true
                }
            }
        }
        return false
    }

    override val isInitialized: Boolean
        get() = processor.isInitialized()

    override fun onDestroy() {
        processor.onDestroy()
    }

    override fun onInit(resultCode: Int, index: Int, param: Int) {
        processor.onInit(resultCode, index, param)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        processor.onOutputSizeChanged(width, height)
    }
}
