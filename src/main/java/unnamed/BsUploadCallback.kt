/*
 * Turns a BosUploader callback into the result of a suspended coroutine. A completed upload
 * resumes the waiting continuation with the download URL, and an upload error resumes it with a
 * RuntimeException that carries the code and message. Progress reports are ignored.
 */
package unnamed

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import tv.athena.klog.api.KLog

class BsUploadCallback(private val continuation: CancellableContinuation<String>) : BosUploader.UploadCallback {

    override fun onUploadStart(uploader: BosUploader) {
        KLog.i("ScreenShotBs2Uploader", "uploadToBS2 onStart uploader:$uploader")
    }

    override fun onProgress(bytes: Long, progress: Float, total: Long) {}

    override fun onUploadComplete(uploader: BosUploader, url: String?) {
        KLog.i("ScreenShotBs2Uploader", "uploadToBS2 onComplete uploader:$uploader, download_url:$url")
        // After resuming or cancelling, isActive is false, so a late callback does not resume the
        // continuation a second time. A null URL resumes with an empty string.
        if (continuation.isActive) {
            continuation.resume(url ?: "")
        }
    }

    override fun onUploadError(uploader: BosUploader, code: Int, message: String?) {
        KLog.e("ScreenShotBs2Uploader", "uploadToBS2 onError uploader:$uploader, code:$code msg:$message")
        if (continuation.isActive) {
            continuation.resumeWithException(RuntimeException("BS2 upload failed code:$code msg:$message"))
        }
    }

}
