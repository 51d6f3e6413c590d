/*
 * Runs screenshot creation as a coroutine on the host's scope and loads a face bitmap on the IO
 * dispatcher. create always cancels any running job before launching a new one, so each instance
 * keeps at most one tracked job. destroy cancels that job and clears the reference.
 * The face bitmap is a snapshot of the current effect texture (IVideoEffectService
 * .getScreenShotFromTexture), cropped to the union of the recorded face rects when there are any.
 * The face identifier's listener belongs to FaceIdentifierRepository and exposes no boxes, so no
 * rects are recorded today (createScreenShot only starts a fresh capture) and the whole frame is
 * used; the history screenshot then shows the full preview.
 */
package tv.athena.live.beauty.component.ui.newui.effect.face

import android.graphics.Bitmap
import android.graphics.RectF
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import tv.athena.live.videoeffect.api.callback.OnTextureScreenShotCallback
import unnamed.BeautyLog
import unnamed.BeautyManager

/**
 * 根据人脸位置几个截取图片。
 */
class FaceRectScreenShot(private val host: BeautyManager) {

    /** One face's bounds, normalised to the frame (0..1 on both axes). */
    class FaceRect(val bounds: RectF)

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

    suspend fun getFaceBitmap(): Bitmap? {
        // Suspends the caller while loadFaceBitmap runs on Dispatchers.IO and returns its bitmap.
        return withContext(Dispatchers.IO) {
            loadFaceBitmap()
        }
    }

    /** Starts a fresh capture: rects recorded for an earlier one are dropped. */
    private suspend fun createScreenShot() {
        mutex.withLock { faceRects.clear() }
    }

    private suspend fun loadFaceBitmap(): Bitmap? {
        val frame = takeScreenShot() ?: run {
            BeautyLog.logWarn("FaceRectScreenShot", "loadFaceBitmap: no screenshot")
            return null
        }
        val union = mutex.withLock {
            faceRects.fold(null as RectF?) { acc, face -> acc?.apply { union(face.bounds) } ?: RectF(face.bounds) }
        } ?: return frame
        val left = (union.left.coerceIn(0f, 1f) * frame.width).toInt()
        val top = (union.top.coerceIn(0f, 1f) * frame.height).toInt()
        val right = (union.right.coerceIn(0f, 1f) * frame.width).toInt()
        val bottom = (union.bottom.coerceIn(0f, 1f) * frame.height).toInt()
        if (right - left <= 0 || bottom - top <= 0) return frame
        return Bitmap.createBitmap(frame, left, top, right - left, bottom - top)
    }

    private suspend fun takeScreenShot(): Bitmap? = suspendCancellableCoroutine { continuation ->
        val service = host.store.videoEffectService
        if (service == null) {
            continuation.resume(null)
            return@suspendCancellableCoroutine
        }
        service.getScreenShotFromTexture(object : OnTextureScreenShotCallback {
            override fun onScreenShot(bitmap: Bitmap?) {
                if (continuation.isActive) continuation.resume(bitmap)
            }
        })
    }
}
