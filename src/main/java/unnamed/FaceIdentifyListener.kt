/*
 * Hands the face identifier's answer to the repository: whether the frame holds a face.
 */
package unnamed

import tv.athena.live.beauty.component.common.faceindentifier.FaceIdentifierRepository
import tv.athena.live.videoeffect.api.identifier.face.IFaceIdentifierListener

class FaceIdentifyListener(private val repository: FaceIdentifierRepository) : IFaceIdentifierListener {
    override fun onIdentifyFace(faces: List<IFaceIdentifierListener.IdentifiedFace>) {
        repository.identifyCount++
        repository.faceResult.value = faces.isNotEmpty()
    }
}
