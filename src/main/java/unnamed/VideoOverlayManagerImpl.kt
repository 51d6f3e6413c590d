/*
 * The overlay backend of the video material API: it checks a file against the capacity policy
 * before registering it with the environment's overlay manager, and passes layout, volume,
 * visibility and position requests on to that manager by source id.
 */
package unnamed

import com.yy.yycampro.home.impl.thunder.texture.video.VideoCapacityRejectReason

class VideoOverlayManagerImpl(private val environment: VideoOverlayEnvironment) {

    val manager: VideoOverlayManager get() = environment.manager()

    /**
     * Unreadable metadata gives FileUnavailable; otherwise the policy decides against the
     * manager's current sources, and an accepted file is registered and starts playing.
     */
    fun registerVideo(sourceId: Long, url: String, allowStreamPlayerOutput: Boolean): VideoCapacityDecision {
        val overlayManager = manager
        val meta = VideoCapacityPolicy.readMetadata(url)
            ?: return VideoCapacityDecision(false, VideoCapacityRejectReason.FileUnavailable)
        val decision = VideoCapacityPolicy.checkVideoCapacity(meta, overlayManager.getStats())
        if (!decision.allowed) return decision
        return overlayManager.addSource(sourceId, url, meta, allowStreamPlayerOutput)
    }

    fun bindLayer(sourceId: Long, layerId: String) = manager.bindLayer(sourceId, layerId)

    fun updateLayout(
        sourceId: Long,
        left: Float,
        top: Float,
        width: Float,
        height: Float,
        viewWidth: Int,
        viewHeight: Int,
        rotation: Float,
        zIndex: Int,
    ) = manager.updateLayout(sourceId, left, top, width, height, viewWidth, viewHeight, rotation, zIndex)

    fun setVolume(sourceId: Long, volume: Float) = manager.setVolume(sourceId, volume)

    fun updateLocalVisible(sourceId: Long, visible: Boolean) = manager.setLocalVisible(sourceId, visible)

    fun updateStreamVisible(sourceId: Long, visible: Boolean) = manager.setStreamVisible(sourceId, visible)

    /** The shared playback position of the source, in milliseconds. */
    fun getPosition(sourceId: Long): Long = manager.getPosition2(sourceId)
}
