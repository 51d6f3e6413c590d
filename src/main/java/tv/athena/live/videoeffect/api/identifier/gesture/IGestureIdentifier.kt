package tv.athena.live.videoeffect.api.identifier.gesture

/**
 * Detects hand gestures in the camera frames. The first listener gets the first gesture's type;
 * V2 listeners get every frame's gestures, each at its own interval.
 */
interface IGestureIdentifier {
    fun enableIdentify(open: Boolean)

    fun isEnableIdentify(): Boolean

    fun setIdentifyInterval(interval: Double)

    fun setGestureIdentifyListener(listener: IGestureIdentifierListener?)

    fun addGestureIdentifyListenerV2(listener: IGestureIdentifierListenerV2, intervalSecond: Double)

    fun removeGestureIdentifyListenerV2(listener: IGestureIdentifierListenerV2)

    fun clearGestureIdentifyListenersV2()
}
