/*
 * Adapts the screen-record overlay controller to GpuFilter for the recording canvas's layer
 * orderer: preparing a frame brings the controller's renderer up and uploads pending bitmaps,
 * updateTargets draws every overlay outside the published order, and setBoolParam draws the one
 * overlay of an ordered id.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.screenrecord.composite.ScreenRecordOverlayImageController
import java.nio.FloatBuffer

class ScreenRecordOverlayRenderer(
    private val controller: ScreenRecordOverlayImageController
) : GpuFilter {
    override fun onInit(vertexCount: Int, texCoordLen: Int, matrixLen: Int) {
        controller.prepareRenderer(true)
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        controller.bindCanvasSize(width, height)
    }

    override fun drawBuffer(textureId: Int, matrix: FloatBuffer?, vertexCount: Int, texCoordLen: Int) {
        controller.prepareRenderer(true)
    }

    override fun onDestroy() {
        controller.releaseGlResources()
    }

    override val isInitialized: Boolean
        get() = controller.isRendererActive()

    override fun updateTargets(targets: Set<*>, width: Int, height: Int) {
        controller.drawOverlays(targets.filterIsInstance<String>().toSet(), width, height)
    }

    override fun setBoolParam(paramKey: Int, value: Int, paramName: String): Boolean {
        return controller.drawOverlay(paramName, paramKey, value)
    }
}
