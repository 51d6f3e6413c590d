/*
 * Downloads one official material under the view model's semaphore limit, choosing the video or
 * image cache kind from its type, fetching on the IO dispatcher, then recording DOWNLOADED with
 * the local path or FAILED with an empty path under key.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import kotlin.coroutines.coroutineContext

/**
 * 单条 item 走完整下载流程（受 semaphore 限流）。
 */
internal suspend fun OfficialMaterialViewModel.downloadItemJob(
    url: String,
    id: Long,
    langCode: String,
    key: String
) {
    // Suspends until a permit is free, so concurrent item jobs never exceed the semaphore's permit
    // count.
    downloadSemaphore.acquire()
    try {
        val kind = if (type == ResourceLibraryCategory.VIDEO.value)
            OfficialMaterialCache.Kind.VIDEO else OfficialMaterialCache.Kind.IMAGE
        val localPath = withContext(Dispatchers.IO) {
            downloadToLocal(kind, id, langCode, url)
        }
        // 下载完成后再检查一次协程是否已取消
        coroutineContext.ensureActive()
        // A cancelled job throws at the check above and updates no state; a null path means the
        // download produced no local file.
        if (localPath != null) {
            updateDownloadState(key, DownloadState.DOWNLOADED, localPath)
            KLog.i(logTag, "downloadItem success: id=$id -> $localPath")
        } else {
            updateDownloadState(key, DownloadState.FAILED, "")
            KLog.e(logTag, "downloadItem failed: id=$id, url=$url")
        }
    } finally {
        // Released in finally, so a failure or cancellation still returns the permit and does not
        // block later downloads.
        downloadSemaphore.release()
    }
}
