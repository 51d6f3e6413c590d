package tv.athena.live.videoeffect.api.identifier.gesture

import com.orangefilterpub.OrangeFilter

/**
 * Receives all gestures found in a frame.
 */
interface IGestureIdentifierListenerV2 {
    fun onIdentifyGestures(info: OrangeFilter.OFPGestureFrameDataArr)
}
