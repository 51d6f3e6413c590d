/*
 * Watches the face-identifier stream that belongs to the camera focus repository of a focus view
 * model. It starts one collection in the given scope when the object is built. The repository is
 * read only once, from the current value of repoFlow. If that value or any link down to the effect
 * data source is null, no coroutine starts and collectJob stays null. ResetState covers the two
 * events, a face reset and a face-identifier update.
 */
package tv.athena.live.beauty.ui.focus

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.focus.FocusComponentViewModel
import tv.athena.live.videoeffect.api.identifier.face.IFaceIdentifierListener
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.CameraFocusRepository

class CameraFocusResetRepository(
    private val cameraContext: BeautyManager,
    private val scope: CoroutineScope,
    private val focusResumeHelper: FocusComponentViewModel
) {
    var collectJob: Job? = null

    init {
        BeautyLog.logInfo("CameraFocusResetRepository", "init CameraFocusResetRepository")
        // The nullable cast accepts null but throws ClassCastException if repoFlow holds a value
        // of any other type.
        val cameraFocusRepository = focusResumeHelper.repoFlow.value as CameraFocusRepository?
        val effectDataSource =
            cameraFocusRepository?.host?.store?.effectDataSource?.faceIdentifierFlow()
        collectJob = effectDataSource?.let { faceFlow ->
            BeautyLog.logInfo("CameraFocusResetRepository", "collectFaceIdentifier: start")
            scope.launch {
                collectFaceIdentifier(faceFlow)
            }
        }
    }

    /**
     * 收集人脸识别的变化
     */
    private suspend fun collectFaceIdentifier(faceFlow: Flow<ResetState.FaceIdentifier?>) {
        // Repeats are dropped by equals. FaceIdentifier does not override equals, so only the same
        // instance counts as a repeat. collectLatest cancels the handling of one value as soon as
        // the next value arrives.
        faceFlow.distinctUntilChanged().collectLatest {

        }

    }


    sealed interface ResetState {

        object FaceReset : ResetState {
            override fun toString(): String {
                return "FaceReset()"
            }
        }

        class FaceIdentifier(
            val hasFace: Boolean,
            val firstFace: IFaceIdentifierListener.IdentifiedFace
        ) : ResetState {
            override fun toString(): String {
                return "FaceIdentifier(hasFace=$hasFace , firstFace=$firstFace)"
            }
        }

    }


    class EmptyMarker


}
