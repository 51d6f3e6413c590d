package tv.athena.live.videoeffect.api.identifier.face

/**
 * Receives the faces found in a frame.
 */
interface IFaceIdentifierListener {
    fun onIdentifyFace(faces: List<IdentifiedFace>)

    /**
     * One face: box holds its bounds as reported by the effect engine.
     */
    class IdentifiedFace {
        var box: FloatArray? = null

        override fun toString(): String = "IdentifiedFace(box=${box?.contentToString()})"
    }
}
