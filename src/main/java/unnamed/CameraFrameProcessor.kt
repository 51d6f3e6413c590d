/*
 * Contract for a frame processor. resize, init and release call the onOutputSizeChanged, onInit
 * and onDestroy hooks and always report CONTINUATION_SAFE, so implementers supply only
 * createProcessor and those three hooks. acceptsSize and isAvailable default to false.
 */
package unnamed

public interface CameraFrameProcessor {
    public val isRenderable: Boolean
        public get() = true

    public fun acceptsSize(width: Int, height: Int): Boolean = false

    public fun isAvailable(): Boolean = false

    /**
     * isReady follows isRenderable, which defaults to true, so overriding isRenderable alone also
     * changes isReady.
     */
    public fun isReady(): Boolean = isRenderable

    public fun createProcessor(input: CameraProcessInput): CameraProcessorCallbackResult

    /** Extra diagnostics of the processor; none by default (no live caller reads it). */
    public fun getExtraInfo(): Any? = null

    public fun reset() {
    }

    public fun resize(width: Int, height: Int): CameraProcessorCallbackResult {
        onOutputSizeChanged(width, height)
        return CameraProcessorCallbackResult.CONTINUATION_SAFE
    }

    public fun init(textureId: Int, width: Int, height: Int): CameraProcessorCallbackResult {
        onInit(textureId, width, height)
        return CameraProcessorCallbackResult.CONTINUATION_SAFE
    }

    public fun release(): CameraProcessorCallbackResult {
        onDestroy()
        return CameraProcessorCallbackResult.CONTINUATION_SAFE
    }

    public fun onInit(textureId: Int, width: Int, height: Int)

    public fun onOutputSizeChanged(width: Int, height: Int)

    public fun onDestroy()

    public companion object Defaults
}
