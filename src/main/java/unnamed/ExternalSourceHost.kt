package unnamed

/**
 * A camera service that opens external video sources through the factory it is given; null
 * removes it.
 */
interface ExternalSourceHost {
    fun setExternalVideoSourceFactory(factory: ExternalVideoSourceFactory?)
}
