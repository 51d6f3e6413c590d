/*
 * Checks local matting media files for IMediaFileChecker. The suspending check runs its work on
 * the IO dispatcher inside the lifecycle scope and resumes the caller through a wrapped
 * continuation. The blocking variant refuses to run once that scope is no longer active.
 */
package tv.athena.live.beauty.component.matting.utils

import androidx.lifecycle.LifecycleCoroutineScope

import java.io.File

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine

import tv.athena.live.beauty.core.api.IMediaFileChecker
import tv.athena.live.beauty.utils.ContinuationCallback

import unnamed.BeautyLog
import unnamed.MineMattingItem

class LocalMattingFileChecker(
    private val scope: LifecycleCoroutineScope,
    private val fileList: ArrayList<*>,
) : IMediaFileChecker {

    override suspend fun check(path: String): IMediaFileChecker.CheckResult {
        BeautyLog.logInfo(TAG, "check: $path")

        // The caller stays suspended until checkLocalFile resumes the wrapped continuation, or
        // until the lifecycle scope cancels the work first, which returns code -1.
        // Cancelling the caller cancels this wait.
        return suspendCancellableCoroutine { continuation ->
            val job = scope.launch(Dispatchers.IO) {
                checkLocalFile(path, ContinuationCallback(continuation))
            }
            job.invokeOnCompletion { cause ->
                if (cause != null && continuation.isActive) {
                    continuation.resume(IMediaFileChecker.CheckResult(-1, "未知错误"))
                }
            }
        }
    }

    override fun checkSync(path: String): IMediaFileChecker.CheckResult {
        // An inactive lifecycle scope returns code -1 with a fixed message and skips the check
        // entirely.
        if (!scope.isActive) return IMediaFileChecker.CheckResult(-1, "未知错误")
        return runBlocking { checkSyncResult(path) }
    }

    /** Runs the check on the calling (IO) thread and hands the result to the waiting caller. */
    private fun checkLocalFile(path: String, continuation: ContinuationCallback<IMediaFileChecker.CheckResult>) {
        notifyResult(continuation, checkSyncResult(path))
    }

    /**
     * Code 0 accepts the file. A missing or unreadable file gives -2, and a file whose path is
     * already in the user's list (fileList holds MineMattingItem entries) gives -3.
     */
    private fun checkSyncResult(path: String): IMediaFileChecker.CheckResult {
        val file = File(path)
        if (!file.exists() || !file.canRead()) {
            BeautyLog.logWarn(TAG, "checkSyncResult: file missing or unreadable: $path")
            return IMediaFileChecker.CheckResult(-2, "文件不存在")
        }
        val exists = fileList.any { (it as? MineMattingItem)?.serverEffect?.url == path }
        if (exists) {
            BeautyLog.logInfo(TAG, "checkSyncResult: already added: $path")
            return IMediaFileChecker.CheckResult(-3, "该背景已添加")
        }
        return IMediaFileChecker.CheckResult(0, null)
    }

    private fun notifyResult(continuation: ContinuationCallback<IMediaFileChecker.CheckResult>, result: IMediaFileChecker.CheckResult) {
        // Logs an error instead of throwing when the wrapper holds no continuation to resume.
        continuation.continuation?.resume(result)
            ?: BeautyLog.logError(TAG, "notifyResult: continuation is null")
    }

    companion object {
        private const val TAG = "LocalMattingFileChecker"
    }
}
