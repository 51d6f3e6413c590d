/*
 * Holds the state behind an audio resource picker: a paged, per-category remote list, a local list
 * of up to 500 items, and the download and playback state of each entry. Remote pages are fetched
 * on the IO dispatcher and published on Main. Stale responses are dropped by comparing a request
 * sequence number and the current category. Each finished page is copied into a per-category cache
 * so that switching back to a category needs no new request. State changes keyed by item id are
 * written to the page list, the local list and every cached page alike, so all three stay
 * consistent.
 */
package com.yy.yycampro.home.main.resourcelibrary.audio

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.yy.yycampro.R
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryCategory
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog
import unnamed.AudioMaterialCache
import unnamed.HashUtils
import unnamed.IdSequence
import unnamed.PageInfo
import unnamed.ToastUtils

class AudioResViewModule(application: Application) : AndroidViewModel(application) {
    /**
     * Resolved through Axis on first use; it may be null, and then every query produces an empty
     * list.
     */
    internal val resourceService = lazy<IResourceLibraryService?> { Axis.getService(IResourceLibraryService::class.java) as IResourceLibraryService? }
    internal val logTag = "AudioResViewModule"
    private val recentItems = MutableStateFlow<List<MaterialCategoryItem>>(emptyList())
    val recentItemsState: StateFlow<List<MaterialCategoryItem>> = recentItems.asStateFlow()
    private val pageItems = MutableStateFlow<List<MaterialDataItem>>(emptyList())
    val pageItemsState: StateFlow<List<MaterialDataItem>> = pageItems.asStateFlow()
    internal val localItems = MutableStateFlow<List<MaterialDataItem>>(emptyList())
    val localItemsState: StateFlow<List<MaterialDataItem>> = localItems.asStateFlow()
    private val pageInfo = MutableStateFlow<PageInfo?>(null)
    val pageInfoState: StateFlow<PageInfo?> = pageInfo.asStateFlow()
    /**
     * Counts overlapping loads so that loadingFlag stays true until the last one ends.
     */
    private val loadingCount = MutableStateFlow(0)
    private val loadingFlag = MutableStateFlow(false)
    val loadingState: StateFlow<Boolean> = loadingFlag.asStateFlow()
    private val queryingFlag = MutableStateFlow(false)
    val queryingState: StateFlow<Boolean> = queryingFlag.asStateFlow()
    /** 分页列表是否还有更多 */
    private val hasMoreFlag = MutableStateFlow(false)
    val hasMoreState: StateFlow<Boolean> = hasMoreFlag.asStateFlow()
    /** 下拉刷新中 */
    private val refreshFlag = MutableStateFlow(false)
    val refreshState: StateFlow<Boolean> = refreshFlag.asStateFlow()

    private var loadJob: Job? = null
    /**
     * Bumped by every fresh query and every cache hit; a coroutine whose seq no longer matches is
     * stale.
     */
    private val requestSeq = AtomicLong(0)
    @Volatile
    internal var categoryCache: Map<Long?, AudioCategoryPage> = emptyMap()
    /**
     * The category the UI currently shows; responses for any other category are discarded.
     */
    var categoryId: Long? = null
        private set

    @Synchronized
    private fun beginLoading() {
        loadingCount.update { value -> value + 1 }
        loadingFlag.value = true
    }

    @Synchronized
    private fun endLoading() {
        // Clamped at zero so an unmatched end cannot drive the count negative. Example: two loads
        // give 2, ending one gives 1 and the flag stays true.
        loadingCount.update { value -> (value - 1).coerceAtLeast(0) }
        loadingFlag.value = loadingCount.value > 0
    }

    /**
     * Snapshot of everything needed to restore a category instantly: the accumulated items, the
     * paging info and the has-more flag.
     */
    internal data class AudioCategoryPage(
        val items: List<MaterialDataItem>,
        val pageInfo: PageInfo,
        val hasMore: Boolean
    )

    /* -------- List query flow -------- */

    /**
     * Fetches the audio categories for the remote panel's tab strip, highest sort first; a failed
     * request keeps the previous list.
     */
    suspend fun queryAudioResCategory() {
        val categories = queryAudioCategories()
        KLog.i(logTag, "queryAudioResCategory: size=${categories?.size}")
        if (categories != null) {
            recentItems.value = categories.sortedByDescending { it.sort }
        }
    }

    fun queryAudioPageDataList(categoryId: Long?, pageNum: Int = 1, pageSize: Int = 20, append: Boolean = false, isRefresh: Boolean = false) {
        /**
         * A load-more request is ignored while any load is running, so pages cannot be requested
         * twice or out of order.
         */
        if (append && loadJob?.isActive == true) return
        if (!append) {
            this@AudioResViewModule.categoryId = categoryId
            val cache = categoryCache
            if (isRefresh) {
                // 下拉刷新时丢弃该分类的缓存
                categoryCache = cache - categoryId
            } else {
                cache[categoryId]?.let { cached ->
                    loadJob?.cancel()
                    // The bump makes any in-flight job stale, so its result is dropped and its
                    // finally block does not clear the flags; that is why they are cleared here.
                    requestSeq.incrementAndGet()
                    queryingFlag.value = false
                    refreshFlag.value = false
                    pageItems.value = cached.items
                    pageInfo.value = cached.pageInfo
                    hasMoreFlag.value = cached.hasMore
                    KLog.i(logTag, "queryAudioPageDataList: use cache, categoryId=${this.categoryId}, size=${cached.items.size}, hasMore=${cached.hasMore}")
                    return
                }
            }
        }
        /**
         * Captured before launching, so the coroutine compares against the category it was started
         * for.
         */
        val targetCategoryId = this@AudioResViewModule.categoryId
        val seq = requestSeq.incrementAndGet()
        if (!append) {
            // Appends keep the running job; a fresh query replaces it.
            loadJob?.cancel()
        }
        queryingFlag.value = true
        if (isRefresh) refreshFlag.value = true
        KLog.i(logTag, "queryAudioPageDataList: categoryId=$targetCategoryId, pageNum=$pageNum, pageSize=$pageSize, append=$append, refresh=$isRefresh, seq=$seq")
        loadJob = viewModelScope.launch(Dispatchers.IO) {
            beginLoading()
            try {
                KLog.i(logTag, "before request service: categoryId=$targetCategoryId, pageNum=$pageNum, pageSize=$pageSize, append=$append, seq=$seq")
                val serviceProvider = getResourceService()
                val list = serviceProvider?.getAudioListSync(
                    categoryId = targetCategoryId,
                    pageNum = pageNum,
                    pageSize = pageSize
                )
                KLog.i(logTag, "after request service: size=${list?.size}, categoryId=$targetCategoryId, pageNum=$pageNum, pageSize=$pageSize, append=$append, seq=$seq")
                // Runs on IO because it checks the disk for each item.
                val resultList = filterAndCheckCompliance(list.orEmpty(), targetCategoryId)

                withContext(Dispatchers.Main) {
                    // Drops the result if a newer request or cache hit happened, or if the
                    // category changed meanwhile.
                    if (seq != requestSeq.get() || targetCategoryId != this@AudioResViewModule.categoryId) {
                        return@withContext
                    }
                    if (!append) {
                        pageItems.value = resultList
                    } else {
                        // Appending concatenates onto whatever list is current, so the pages
                        // accumulate in the order they arrive.
                        val mergedItems = pageItems.value + resultList
                        pageItems.value = mergedItems
                    }

                    val pageInfoData = serviceProvider?.audioPageInfo
                    pageInfo.value = pageInfoData
                    // Either signal is enough. Example: pageSize 20 with 20 items returned gives
                    // true even when the page info reports no next page, while 12 items give true
                    // only if the page info says so.
                    val hasMore = resultList.size >= pageSize || pageInfoData?.let { it.pageNum * it.pageSize < it.total } == true
                    hasMoreFlag.value = hasMore

                    KLog.i(logTag, "queryAudioPageDataList success: categoryId=$targetCategoryId, added=${resultList.size}, hasMore=$hasMore")
                    // Caches the full accumulated list after every page, so a cache hit restores
                    // all pages loaded so far.
                    cachePage(targetCategoryId)
                }
            } finally {
                // Runs on success, failure and cancellation alike, so the loading count always
                // returns to balance.
                endLoading()
                // 仅最新一次请求负责清除查询/刷新状态
                if (seq == requestSeq.get()) {
                    queryingFlag.value = false
                    refreshFlag.value = false
                }
            }
        }
    }

    /**
     * With a null category every item passes; otherwise only items whose categoryId equals the
     * target are kept. Example: target 3 with items in categories 3, 5 and 3 keeps two.
     */
    private fun filterAndCheckCompliance(list: List<MaterialDataItem>, targetCategoryId: Long?): ArrayList<MaterialDataItem> {
        val filtered = list.filter { item ->
            targetCategoryId == null || item.categoryId == targetCategoryId
        }
        val newList = ArrayList<MaterialDataItem>(filtered.size)

        // CHECK 合规：已下载直接展示「已下载」
        for (index in filtered.indices) {
            val item = filtered[index]
            // Uses the same cache-file naming as downloads, so a file downloaded earlier is found
            // again.
            val targetFile = getDownloadFile(item.materialName, item.fileUrl)
            val file = targetFile
            // An empty file counts as not downloaded.
            if (file.exists() && file.length() > 0L) {
                KLog.i(logTag, "filterAndCheckCompliance: ${item.materialName} already downloaded")
                // Every item receives a fresh id from IdSequence on each query, so ids from an
                // earlier list do not match items in a reloaded one.
                val newItem = item.copy(
                    id = IdSequence.nextId.getAndIncrement(),
                    audioState = AudioState.DOWNLOADED, // 标记为已下载
                    fileLocalPath = file.absolutePath,
                    durationMs = HashUtils.hashLong(file.absolutePath)
                )
                newList.add(newItem)
            } else {
                // 未下载
                val newItem = item.copy(
                    id = IdSequence.nextId.getAndIncrement(),
                )
                newList.add(newItem)
            }
        }
        return newList
    }

    /* -------- Download & download state flow -------- */

    /** 标记已下载状态。 */
    fun markDownloaded(itemId: Long) {
        // Progress is reset to zero and the path and duration are left unchanged.
        updateAudioItem(itemId, AudioState.DOWNLOADED, progressMs = 0L)
    }

    /** Sets an item's state and play progress in every list. */
    fun updateAudioState(id: Long, state: AudioState, currentPosition: Long = 0L) {
        updateAudioItem(id, state, progressMs = currentPosition)
    }

    /** Loads the library's audio items whose files still exist into the local list. */
    fun queryAudioExistsList() {
        viewModelScope.launch(Dispatchers.IO) {
            localItems.value = getResourceService()?.audioItems.orEmpty().filter { File(it.path).exists() }.map {
                MaterialDataItem(id = it.id, type = ResourceLibraryCategory.AUDIO.value, categoryId = it.categoryId,
                    categoryName = it.category, materialName = it.name, sort = 0, fileLocalPath = it.path,
                    audioState = AudioState.DOWNLOADED, isAddedToService = true, durationMs = it.duration)
            }
        }
    }

    /** Evicts old cached audio files, keeping those of the local list. */
    fun trimAudioCache() {
        viewModelScope.launch(Dispatchers.IO) {
            val inUse = localItems.value.mapNotNullTo(HashSet()) { it.fileLocalPath.ifEmpty { null } }
            val (count, bytes) = AudioMaterialCache.trimCache(getApplication(), inUse)
            KLog.i(logTag, "trimAudioCache: removed=$count, bytes=$bytes")
        }
    }

    /** Starts downloadAudioInternal on viewModelScope; the item's state in the lists reports the outcome. */
    fun downloadAudio(item: MaterialDataItem) {
        viewModelScope.launch { downloadAudioInternal(item) }
    }

    /**
     * 下载音频到应用缓存。成功返回更新后的实体，失败返回 null。
     */
    suspend fun downloadAudioInternal(item: MaterialDataItem): MaterialDataItem? {
        // 1. 准备阶段：更新状态
        setAudioState(item.id, AudioState.DOWNLOADING)

        return try {
            val targetFile = getDownloadFile(item.materialName, item.fileUrl)
            // Writing to a ".part" sibling means the final path only ever appears once a complete,
            // non-empty file has been renamed into place.
            val tmpFile = File(targetFile.absolutePath + ".part")
            // The temp path is registered in AudioMaterialCache.inUsePaths for the whole write and
            // is removed in the finally block, even when the write fails.
            AudioMaterialCache.inUsePaths.add(tmpFile.absolutePath)
            try {
                // 2. 实际下载 IO
                withContext(Dispatchers.IO) {
                    fetchAudioToFile(item, tmpFile)
                }
                // 3. 校验并原子提交
                if (tmpFile.length() <= 0 || !tmpFile.renameTo(targetFile)) {
                    tmpFile.delete()
                    throw IOException("downloadAudio commit failed: ${item.materialName}")
                }
            } finally {
                AudioMaterialCache.inUsePaths.remove(tmpFile.absolutePath)
            }

            // 4. 成功后更新状态并返回新实体
            val downloadedPath = targetFile.absolutePath
            // Applies the final path and derived duration to every list and cached page that holds
            // this id.
            setAudioState(item.id, AudioState.DOWNLOADED, filePath = downloadedPath)
            KLog.i(logTag, "downloadAudio success: ${item.materialName} -> ${targetFile.absolutePath}")
            // 修正返回体，确保包含本地路径
            item.copy(
                audioState = AudioState.DOWNLOADED,
                fileLocalPath = downloadedPath,
                durationMs = HashUtils.hashLong(downloadedPath)
            )
        } catch (e: Exception) {
            KLog.e(logTag, "downloadAudio error: ${item.materialName}", e)
            setAudioState(item.id, AudioState.NOT_DOWNLOADED)
            null
        }
    }

    /** 开始播放：标记为播放中（进度归零）并更新时长。 */
    fun onAudioPlaying(itemId: Long, durationMs: Long) {
        // Marking one item PLAYING also returns any other playing item to DOWNLOADED with zero
        // progress.
        updateAudioItem(itemId, AudioState.PLAYING, progressMs = 0L, durationMs = durationMs)
        // 从 localItems + pageItems 中按 itemId 查找 fileLocalPath，后台更新该资源 usedTimeMillis
        val allItems = localItems.value + pageItems.value
        // Local items are searched first, so a local entry wins if both lists hold the same id.
        val item = allItems.find { it.id == itemId }
        val fileLocalPath = item?.fileLocalPath.orEmpty()
        // Items without a local file have no usage time to refresh.
        if (fileLocalPath.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            refreshAudioUsedTime(fileId = fileLocalPath)
        }
    }

    /** 从资源库服务里按 id 取当前资源信息。 */
    fun findAudioItemById(id: Long): ResourceItem.AudioItem? {
        // Searches the service's own item list, not this class's state flows.
        return getResourceService()?.audioItems?.find { it.id == id }
    }

    fun getResourceService(): IResourceLibraryService? = resourceService.value

    /* -------- localItems flow: 本地音频列表（按 fileLocalPath 去重，不超过500首） -------- */

    /**
     * 追加本地音频。业务约定：按 fileLocalPath 去重，不超过500首。
     */
    fun appendAudioItem(vararg item: MaterialDataItem) {
        val current = localItems.value
        // Hard cap on the local list. Example: with 498 items, five new unique paths give
        // remaining 2, and only the first two are taken.
        val maxSize = 500
        val remaining = maxSize - current.size
        if (remaining <= 0) {
            ToastUtils.showToast(R.string.toast_audio_resource_list_at_maximum)
            KLog.w(logTag, "appendAudioItem ignored: list full (${current.size}/$maxSize)")
            return
        }
        // Duplicates are judged by fileLocalPath against the current list.
        val currentKeys = current.map { it.fileLocalPath }.toHashSet()
        val fileToAppend = item.filter { it.fileLocalPath !in currentKeys }.take(remaining)
        if (fileToAppend.isEmpty()) {
            KLog.i(logTag, "appendAudioItem ignored all duplicates")
            return
        }
        // Compare-and-set retry: if another writer changed the list meanwhile, the items are
        // filtered again against the newest snapshot before retrying, so no path is added twice.
        while (true) {
            val oldL = localItems.value
            val currentKeysSnapshot = oldL.map { it.fileLocalPath }.toHashSet()
            val filtered = fileToAppend.filter { it.fileLocalPath !in currentKeysSnapshot }
            if (localItems.compareAndSet(oldL, oldL + filtered)) break
        }
        KLog.i(logTag, "appendAudioItem: added=${fileToAppend.size}, total=${localItems.value.size}")

        // 后台持久化新追加的本地音频
        viewModelScope.launch(Dispatchers.IO) {
            // Persists the items chosen before the loop, which may include ones the retry filtered
            // out.
            persistAppendedItems(fileToAppend)
        }
    }

    /** Hands the appended local audios to the resource library service, which keeps the library's audio items. */
    private fun persistAppendedItems(items: List<MaterialDataItem>) {
        getResourceService()?.addAudioItems(items.map { item ->
            ResourceItem.AudioItem(
                path = item.fileLocalPath,
                name = item.materialName,
                category = item.categoryName,
                categoryId = item.categoryId,
                duration = item.durationMs,
                id = item.id
            )
        })
    }

    /** 按 id 增量更新条目状态；path 为空时保留原路径。 */
    private fun updateAudioItem(
        itemId: Long,
        state: AudioState,
        path: String = "",
        progressMs: Long?,
        durationMs: Long? = null,
    ) {
        // Each compare-and-set loop retries until the transformed list is stored atop the exact
        // snapshot it was built from, so no concurrent update is lost.
        while (true) {
            val oldR = pageItems.value
            if (pageItems.compareAndSet(
                    oldR,
                    updateItemsState(
                        itemId,
                        path,
                        durationMs,
                        progressMs,
                        state,
                        oldR
                    )
                )
            ) {
                break
            }
        }
        while (true) {
            val oldL = localItems.value
            if (localItems.compareAndSet(
                    oldL,
                    updateItemsState(
                        itemId,
                        path,
                        durationMs,
                        progressMs,
                        state,
                        oldL
                    )
                )
            ) {
                break
            }
        }
        // Cached pages are updated too, so a later cache hit does not bring back a stale state.
        categoryCache = categoryCache.mapValues { (_, page) ->
            val updated = updateItemsState(
                itemId,
                path,
                durationMs,
                progressMs,
                state,
                page.items
            )
            // Data class equality compares by content, so pages with no matching id keep their
            // original object.
            return@mapValues if (updated != page.items) {
                page.copy(items = updated)
            } else {
                page
            }
        }
    }

    /** 更新状态；有本地路径时同时更新路径与时长，非播放状态进度归零。 */
    private fun setAudioState(itemId: Long, state: AudioState, filePath: String = "") {
        // For PLAYING a null progress keeps the current position; every other state resets
        // progress to 0. A non-empty path also sets durationMs from HashUtils.hashLong of that
        // path.
        updateAudioItem(
            itemId = itemId,
            state = state,
            path = filePath,
            progressMs = if (state == AudioState.PLAYING) null else 0L,
            durationMs = if (filePath.isNotEmpty()) HashUtils.hashLong(filePath) else null,
        )
    }

    /** 缓存当前分类的分页数据 */
    private fun cachePage(categoryId: Long?) {
        // Nothing is cached until the service has supplied page info.
        val info = pageInfo.value ?: return
        categoryCache = categoryCache + (categoryId to AudioCategoryPage(
            items = pageItems.value,
            pageInfo = info,
            hasMore = hasMoreFlag.value
        ))
    }

    /**
     * Marks a cached audio file as just used; the audio cache evicts the least recently modified
     * files first, so a played or selected file is kept longer.
     */
    fun refreshAudioUsedTime(fileId: String) {
        File(fileId).takeIf { it.exists() }?.setLastModified(System.currentTimeMillis())
    }

    /** Streams the item's fileUrl into target; an HTTP status outside 2xx or an IO error throws. */
    private fun fetchAudioToFile(item: MaterialDataItem, target: File) {
        val conn = URL(item.fileUrl).openConnection() as HttpURLConnection
        try {
            conn.connectTimeout = 15_000
            conn.readTimeout = 30_000
            if (conn.responseCode !in 200..299) {
                throw IOException("downloadAudio http ${conn.responseCode}: ${item.materialName}")
            }
            conn.inputStream.use { input -> target.outputStream().use { input.copyTo(it) } }
        } finally {
            conn.disconnect()
        }
    }

    /** Returns the local destination file under app cache. */
    fun getDownloadFile(materialName: String, fileUrl: String): File {
        val appContext = getApplication<Application>()
        // Takes the last URL path segment without its query. Example: "/clips/song.m4a?t=1" gives
        // "song.m4a" and the extension "m4a", "/clips/track" gives the extension "mp3", and a
        // trailing slash gives "audio" with "mp3".
        val filename = fileUrl.substringAfterLast('/').substringBefore('?')
            .ifEmpty { "audio" }
        val ext = filename.substringAfterLast('.', "mp3")
        // The name is a hash of URL, filename and material name, so the same resource always maps
        // to the same file.
        val cacheName = HashUtils.hashString(fileUrl + filename + materialName)
        return File(AudioMaterialCache.getAudioCacheDir(appContext), "$cacheName.$ext")
    }

    companion object {
        /**
         * Pure transform returning a new list. It is used for the page list, the local list and
         * each cached page so that all three apply identical rules.
         */
        private fun updateItemsState(
            itemId: Long,
            path: String,
            durationMs: Long?,
            progressMs: Long?,
            state: AudioState,
            items: List<MaterialDataItem>,
        ): ArrayList<MaterialDataItem> {
            return items.mapTo(ArrayList<MaterialDataItem>(items.size)) { item: MaterialDataItem ->
                when {
                    // id 匹配：直接更新
                    item.id == itemId -> {
                        // An empty path means "keep the existing path".
                        val resolvedPath = if (path.isNotEmpty()) path else item.fileLocalPath
                        val newTotal = durationMs ?: item.durationMs
                        // An explicit progress is clamped at zero. Without one, PLAYING keeps the
                        // item's current progress and every other state resets it to 0.
                        val newProgress = progressMs?.coerceAtLeast(0L) ?: if (state == AudioState.PLAYING) item.playProgressMs else 0L
                        item.copy(
                            audioState = state,
                            fileLocalPath = resolvedPath,
                            playProgressMs = newProgress,
                            durationMs = newTotal,
                        )
                    }
                    // 其他播放中的条目：回到 DOWNLOADED 并重置进度
                    state == AudioState.PLAYING && item.audioState == state -> {
                        item.copy(
                            audioState = AudioState.DOWNLOADED, // 已下载
                            playProgressMs = 0L,
                        )
                    }
                    else -> item
                }
            }
        }
    }
}
