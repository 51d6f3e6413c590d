/*
 * Contract for a GL output stage with a texture id, a width and lifecycle hooks; drawBaseImage
 * throws unless overridden, and onRelease does nothing.
 */
package unnamed

internal interface GlOutputRenderer {

    val textureId: Int
    val width: Int

    fun onInit()

    var listener: CameraProcessInput?
    var output: CameraCompositeGlState?

    fun drawBaseImage(sourceTextureView: Int, targetTextureView: Int, sourceTextureFence: Boolean) {
        throw UnsupportedOperationException("当前 GL 端口不支持底图镜像")
    }

    fun onDestroy()

    fun onRelease() {
    }

    companion object {

    }
}
