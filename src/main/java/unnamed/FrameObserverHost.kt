package unnamed

/**
 * Internal entry point for frame processor.
 */
interface FrameObserverHost : CameraFeature {

    /**
     * add frame observer
     *
     * @param a frame observer
     * @param b observer options
     */
    fun addFrameObserver(a: FrameListener3, b: FrameObserverOptions)

    /**
     * remove frame observer
     *
     * @param a frame observer
     */
    fun removeFrameObserver(a: FrameListener3)

    /**
     * enable or disable the texture pipeline
     *
     * @param c whether the texture pipeline is enabled
     */
    fun setTexturePipelineEnabled(c: Boolean)

    /**
     * setting YUV frame observer
     *
     * @param b YUV frame observer
     */
    fun setYuvFrameObserver(b: YuvFrameObserver?)

    /**
     * setting frame processor
     *
     * @param a frame processor
     */
    fun setFrameProcessor(a: CameraFrameProcessor?)

}
