/*
 * Turns the upload callbacks into the result of a suspended coroutine. Completion resumes it with
 * the download URL, or with an empty string when the URL is null. An error resumes it with a
 * RuntimeException carrying the code and message. Start and progress are only logged through the
 * uploader's logger.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation
import tv.athena.live.beauty.extension.LiveBeautyBosUploader
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class BosUploadCallback(
    private val continuation: CancellableContinuation<String>,
    private val uploader: LiveBeautyBosUploader
) : BosUploader.UploadCallback {

    override fun onStart(bosUploader: BosUploader?) {
        uploader.logger?.i("LiveBeautyBosUploader", "uploadToBS2 onStart uploader:$bosUploader")
    }

    override fun onComplete(bosUploader: BosUploader?, downloadUrl: String?) {
        uploader.logger?.i("LiveBeautyBosUploader", "uploadToBS2 onComplete uploader:$bosUploader, download_url:$downloadUrl")
        // The isActive check skips resuming once the continuation is cancelled or already
        // completed, so a late or repeated callback has no effect.
        if (continuation.isActive) continuation.resume(downloadUrl.orEmpty())
    }

    override fun onError(bosUploader: BosUploader?, code: Int, msg: String?) {
        uploader.logger?.e("LiveBeautyBosUploader", "uploadToBS2 onError uploader:$bosUploader, code:$code msg:$msg")
        if (continuation.isActive) continuation.resumeWithException(RuntimeException("BS2 upload failed code:$code msg:$msg"))
    }

    override fun onProcess(totalLen: Long, percent: Float, curLen: Long) {
        uploader.logger?.d("LiveBeautyBosUploader", "onProcess percent:$percent curLen:$curLen totalLen:$totalLen")
    }
}
