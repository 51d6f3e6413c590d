/*
 * Declares the contract for a video processing stage, covering filter creation, init and destroy,
 * and size changes. The default methods report inactive, unpaused and unhandled, with no config.
 */
package unnamed

interface VideoProcessor {

    class Options
    
    fun isActive(): Boolean {
        return false
    }

    fun isPaused(): Boolean {
        return false
    }
    
    fun createFilter(filterInfo: VideoProcessInput): VideoProcessResult
    
    fun onInit(width: Int, height: Int, textureId: Int): Boolean
    
    fun onDestroy(): Boolean

    fun onOutputSizeChanged(width: Int, height: Int): Boolean

    fun onRegionChanged(width: Int, height: Int): Boolean {
        return false
    }
    
    fun release() {}

    /**
     * Defaults to isActive, so an implementation that overrides only isActive also changes
     * readiness.
     */
    fun isReady(): Boolean {
        return isActive()
    }

    /** A processor works on texture frames (createFilter takes a texture). */
    fun requiresTexture(): Boolean = true

    /** Whether frames must be scaled for the processor at this output size. */
    fun requiresScaling(width: Int, height: Int): Boolean = false
    
}
