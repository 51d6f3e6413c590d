package unnamed

/**
 * Observer of the engine's preview texture: it names the texture to share, or null while it has
 * none, and is told each time a new frame is in it.
 */
interface IVideoTextureObserver {
    fun getTextureId(): Int?

    fun onFrameAvailable()
}
