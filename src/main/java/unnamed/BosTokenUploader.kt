/*
 * Gets a BOS upload token from the ILiveAssistApi service, then uploads screenshot bytes with it.
 * Each step is a suspending call that resumes from a callback. Callers run requestBosToken first
 * and pass its response to uploadToBos. uploadToBos builds the object path from the token's prefix
 * and file name and takes the bucket, keys and endpoint from the token.
 */
package unnamed

import com.yy.lpfm2.livefile.domain.pb.nano.LiveAssistPB
import com.yy.yycampro.home.main.beauty.user.ScreenShotType
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.innovation.adapter.api.ILiveAssistApi

/**
 * Requests a BOS upload token from the Live Assist Api and uploads the captured
 * screenshot bytes to the returned bucket.
 */
internal object BosTokenUploader {

    private const val TAG = "ScreenShotBs2Uploader"

    suspend fun requestBosToken(biz: String): LiveAssistPB.GetBosTokeRsp? =
        suspendCancellableCoroutine { continuation ->
            val req = LiveAssistPB.GetBosTokeReq().apply {
                // The biz tag is sent in extendInfo next to a fixed postfix entry.
                extendInfo = mapOf(
                    "postfix" to "enc",
                    "biz" to biz,
                )
            }
            val api = AxisCenter.lookup.getService(ILiveAssistApi::class.java)
            if (api != null) {
                api.getBosTokeReq(req, BosTokenCallback(continuation))
            } else {
                // Without the service the call fails at once, and the isActive check avoids
                // resuming a continuation that has already been cancelled.
                if (continuation.isActive) {
                    continuation.resumeWithException(RuntimeException("getBosToken Api service not found"))
                }
            }
        }

    suspend fun uploadToBos(
        bosToken: LiveAssistPB.GetBosTokeRsp,
        format: ScreenShotType,
        imgBytes: ByteArray,
    ): String = suspendCancellableCoroutine { continuation ->
        val callback = BosUploadCallback(continuation)
        val config = BosUploadConfig(bosToken)
        try {
            val bs2Uploader = BosV1Uploader()
            val pathToUpload = bosToken.let {
                // Example: prefix "shots" with file "a.png" gives "shots/a.png", while an empty
                // prefix gives just "a.png".
                if (it.pathPrefix.isNotEmpty()) bosToken.pathPrefix + "/" + it.fileName else it.fileName
            }
            KLog.i(
                TAG,
                "uploadToBS2 init uploader ${bosToken.bucket}, ${bosToken.endPoint}, $pathToUpload"
            )
            bs2Uploader.configure(
                bosToken.bucket, pathToUpload, "", imgBytes,
                bosToken.ak, bosToken.sk, bosToken.endPoint, config
            )
            bs2Uploader.listeners.add(callback)
            // Any format other than JPG is sent as image/png.
            bs2Uploader.contentType =
                if (format == ScreenShotType.JPG) "image/jpeg" else "image/png"
            bs2Uploader.start()
            // The cancel hook is registered only after start succeeds; from then on, cancelling
            // the coroutine stops the upload.
            continuation.invokeOnCancellation { bs2Uploader.stop() }
        } catch (t: Exception) {
            // An exception from building, configuring or starting the uploader ends the suspension
            // with that error, unless the continuation is no longer active.
            if (continuation.isActive) {
                continuation.resumeWithException(t)
            }
        }
    }
}
