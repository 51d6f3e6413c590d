/*
 * Runs screenshot creation as a coroutine on the host's scope and loads a face bitmap on the IO
 * dispatcher. create always cancels any running job before launching a new one, so each instance
 * keeps at most one tracked job. destroy cancels that job and clears the reference.
 */
package tv.athena.live.beauty.component.ui.newui.effect.face

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import unnamed.BeautyLog
import unnamed.BeautyManager2

/**
 * 根据人脸位置几个截取图片。
 */
class FaceRectScreenShot(private val host: BeautyManager2) {

    private var screenShotJob: Job? = null

    private val mutex = Mutex()
    private val faceRects = ArrayList<FaceRect>()

    fun destroy() {
        BeautyLog.logInfo("FaceRectScreenShot", "destroy called:$screenShotJob")
        screenShotJob?.cancel()
        screenShotJob = null
    }

    fun create() {
        BeautyLog.logInfo("FaceRectScreenShot", "create called:$screenShotJob")
        screenShotJob?.cancel()
        // The job reference is stored so that a later create or destroy can cancel it.
        screenShotJob = host.scope.launch {
            createScreenShot()
        }
    }

    suspend fun getFaceBitmap(): FaceShotInfo {
        // Suspends the caller while loadFaceBitmap runs on Dispatchers.IO and returns its
        // FaceShotInfo.
        return withContext(Dispatchers.IO) {
            loadFaceBitmap()
        }
    }
}
