package tv.athena.live.videoeffect.api.identifier.custom

import unnamed.FrameDataWrapper

/**
 * Receives one frame's raw detection data.
 */
interface ICustomOriginIdentifierListener {
    fun onIdentifyCustomData(originFrameData: FrameDataWrapper)
}
