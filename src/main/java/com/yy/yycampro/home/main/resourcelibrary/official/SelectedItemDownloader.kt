/*
 * Downloads one selected official material to a local file, reusing an existing non-empty local
 * copy, and for video-type additions also fetches its cover. Each download runs while holding a
 * permit from the view model's semaphore, and a shared counter tracks how many tasks currently
 * hold one. Any failure other than cancellation becomes a result with null paths, so callers check
 * fileAbsPath to see whether each item succeeded.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import android.os.SystemClock
import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryCategory
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.withPermit
import tv.athena.klog.api.KLog
import unnamed.OfficialMaterialUiItem

/**
 * 下载单个 [OfficialMaterialUiItem] 的素材文件（添加视频类型时一并下载封面），
 * 供 [OfficialMaterialViewModel.addSelectedToLibrary] 使用。
 */
internal class SelectedItemDownloader(
    private val ui: OfficialMaterialUiItem,
    private val viewModel: OfficialMaterialViewModel,
    private val batchIndex: Ref.IntRef,
    private val addingVideoType: Boolean
) {
    /**
     * The result's fileAbsPath is null on an empty URL or on failure. coverAbsPath is non-null
     * only when the main file succeeded, addingVideoType is set and a cover URL exists for
     * ui.langCode.
     */
    suspend fun download(): OfficialMaterialViewModel.DownloadedOfficialItem {
        val url = ui.resolveFileUrl()
        KLog.i(
            viewModel.logTag,
            "addSelectedToLibrary: batch=${batchIndex.element} task start, id=${ui.item.id}, url=$url"
        )
        // An empty URL returns before taking a permit, so it never waits on the semaphore and
        // never changes the counter.
        if (url.isEmpty()) {
            KLog.e(viewModel.logTag, "addSelectedToLibrary: empty url, skip id=${ui.item.id}")
            return OfficialMaterialViewModel.DownloadedOfficialItem(ui, null, null)
        }

        // The start time is taken before waiting for the permit, so the logged cost includes time
        // spent queued.
        val taskStart = SystemClock.elapsedRealtime()
        return viewModel.semaphore.withPermit {
            // The counter is incremented only after the permit is acquired and decremented in
            // finally, so it counts tasks holding a permit even when the body throws.
            val active = viewModel.counter.incrementAndGet()
            KLog.i(
                viewModel.logTag,
                "addSelectedToLibrary: batch=${batchIndex.element} permit acquired, " +
                    "id=${ui.item.id}, active=$active/4"
            )
            try {
                // 命中本地文件则直接引用，不再下载。
                val existingLocal = ui.localPath.takeIf { it.isNotEmpty() }?.let { File(it) }
                    ?.takeIf { it.exists() && it.length() > 0L }
                // A local path is reused only if it is non-empty and the file exists with a length
                // above zero. An empty file on disk is downloaded again.
                val fileAbsPath: String? = existingLocal?.absolutePath ?: run {
                    // The kind follows viewModel.type, not addingVideoType; for example, a
                    // non-video category downloads as IMAGE.
                    val kind = if (viewModel.type == ResourceLibraryCategory.VIDEO.value) {
                        OfficialMaterialCache.Kind.VIDEO
                    } else {
                        OfficialMaterialCache.Kind.IMAGE
                    }
                    viewModel.downloadToLocal(kind, ui.item.id, ui.langCode, url)
                }
                // The cover is fetched only after the main file succeeded.
                val coverAbsPath = if (fileAbsPath != null && addingVideoType) {
                    val coverUrl = ui.item.findLanguageContent(ui.langCode)?.coverUrl.orEmpty()
                    if (coverUrl.isNotEmpty()) {
                        viewModel.downloadToLocal(
                            OfficialMaterialCache.Kind.COVER,
                            ui.item.id,
                            ui.langCode,
                            coverUrl
                        )
                    } else null
                } else null
                val cost = SystemClock.elapsedRealtime() - taskStart
                KLog.i(
                    viewModel.logTag,
                    "addSelectedToLibrary: batch=${batchIndex.element} task done, " +
                        "id=${ui.item.id}, success=${fileAbsPath != null}, cost=${cost}ms"
                )
                OfficialMaterialViewModel.DownloadedOfficialItem(
                    source = ui,
                    fileAbsPath = fileAbsPath,
                    coverAbsPath = coverAbsPath
                )
            } catch (e: CancellationException) {
                // 取消必须重新抛出，不能当作普通失败处理。
                throw e
            } catch (e: Exception) {
                KLog.e(
                    viewModel.logTag,
                    "addSelectedToLibrary: batch=${batchIndex.element} task error, " +
                        "id=${ui.item.id}, cost=${SystemClock.elapsedRealtime() - taskStart}ms",
                    e
                )
                // Any other exception, including one from the cover download, discards an already
                // obtained file path, so the whole item reports failure.
                OfficialMaterialViewModel.DownloadedOfficialItem(ui, null, null)
            } finally {
                // Runs on success, error and cancellation alike, keeping the counter balanced.
                val released = viewModel.counter.decrementAndGet()
                KLog.i(
                    viewModel.logTag,
                    "addSelectedToLibrary: batch=${batchIndex.element} permit release, " +
                        "id=${ui.item.id}, active=$released/4"
                )
            }
        }
    }
}
