/*
 * Loads a category's official materials page by page from OfficialMaterialRepository, keeps each
 * category's accumulated unfiltered items in an in-memory cache, and exposes the results through
 * StateFlows. queryPageDataList is the entry point: it either restores a cached category at once
 * or starts a single coroutine in loadJob. When a fetch finishes, its result is merged, cached,
 * used to rebuild the language regions and then filtered by the selected region. A shared sequence
 * counter lets a later request or cache hit invalidate a fetch that is still running.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.yy.yycampro.baselib.utils.LanguageUtil
import com.yy.yycampro.baselib.utils.publessconfig.PublessConfigUtils
import kotlinx.coroutines.Job
import unnamed.IdGenerator
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.async
import kotlin.jvm.internal.Ref
import com.yy.yycampro.home.main.resourcelibrary.ResourceLibraryCategory
import com.yy.yycampro.baselib.api.home.resourcelibrary.data.ResourceItem
import unnamed.AxisCenter
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineStart
import com.yy.yycampro.home.main.resourcelibrary.audio.MaterialCategoryItem
import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import com.yy.yycampro.baselib.api.home.resourcelibrary.IResourceLibraryService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import tv.athena.klog.api.KLog
import unnamed.CaseSupplier
import unnamed.MaterialContentUtils
import unnamed.MaterialRegion
import unnamed.OfficialMaterialUiItem
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

class OfficialMaterialViewModel(application: Application) : AndroidViewModel(application) {

    val logTag = "OfficialMaterialViewModel"

    var categoryId: Long? = null

    fun cancelAllJobs() {
        activeJobs.values.forEach { it.cancel() }
        activeJobs.clear()
    }

    /**
     * The one in-flight fetch; append calls are ignored while it is active, and non-append calls
     * cancel it.
     */
    private var loadJob: Job? = null

    companion object {

        /**
         * Used when the remote config gives no marketPage or a value of zero or less.
         */
        private const val DEFAULT_MATERIAL_PAGE_SIZE = 100
    }

    /**
     * Snapshot restored on a cache hit: all items loaded so far before region filtering, the last
     * page index and the hasMore flag.
     */
    internal data class CategoryPage(
        val items: List<OfficialMaterialItem>,
        val pageNum: Int,
        val hasMore: Boolean,
    )

    var type: Int = 0

    private val _featuredItems = MutableStateFlow<List<OfficialMaterialUiItem>>(emptyList())
    val featuredItemsFlow: StateFlow<List<OfficialMaterialUiItem>> = _featuredItems.asStateFlow()

    /**
     * The region-filtered list actually shown; updateDownloadState patches entries in place.
     */
    private val _pageItems = MutableStateFlow<List<OfficialMaterialUiItem>>(emptyList())
    val pageItemsFlow: StateFlow<List<OfficialMaterialUiItem>> = _pageItems.asStateFlow()

    private val _regions = MutableStateFlow<List<MaterialRegion>>(emptyList())
    val regionsFlow: StateFlow<List<MaterialRegion>> = _regions.asStateFlow()

    /**
     * Stays null until updateRegions picks a region.
     */
    private val _selectedRegion = MutableStateFlow<MaterialRegion?>(null)
    val selectedRegionFlow: StateFlow<MaterialRegion?> = _selectedRegion.asStateFlow()

    /**
     * Read once at construction and passed to MaterialRegions.pickRegion whenever no existing
     * selection can be kept.
     */
    private var preferredLangCode: String = run {
        val code = LanguageUtil.getLanguageCode()
        KLog.i(logTag, "preferredLangCode initialized: $code")
        code
    }

    /**
     * The region picked from the region label (unnamed/ActionDispatcher2 kind 17 stores it): it
     * becomes the preferred language and the official list is loaded again for it.
     */
    var region: MaterialRegion?
        get() = _selectedRegion.value
        set(value) {
            preferredLangCode = value?.langCode ?: return
            queryPageDataList(categoryId, 1, append = false)
        }

    private val _hasMore = MutableStateFlow(false)
    val hasMoreFlow: StateFlow<Boolean> = _hasMore.asStateFlow()

    private val _loading = MutableStateFlow(false)
    val loadingFlow: StateFlow<Boolean> = _loading.asStateFlow()

    private val _refreshing = MutableStateFlow(false)
    val refreshingFlow: StateFlow<Boolean> = _refreshing.asStateFlow()

    /**
     * Last page index that loaded successfully; cachePage copies it into the cache.
     */
    internal var pageNum = 1

    val semaphore = Semaphore(4)
    val counter = AtomicInteger(0)
    /**
     * Bumped for every request and on every cache hit, so a running fetch whose captured value no
     * longer matches drops its result.
     */
    private val requestSeq = AtomicLong(0L)

    val activeJobs = ConcurrentHashMap<String, Job>()
    private val pendingTasks = ConcurrentHashMap<String, Any>()
    /**
     * Keyed by categoryId, so a null category has its own entry; append loads grow the entry and
     * refresh removes it.
     */
    private val pageCache = LinkedHashMap<Long?, CategoryPage>()

    internal data class DownloadedOfficialItem(
        val source: OfficialMaterialUiItem,
        val fileAbsPath: String?,
        val coverAbsPath: String?,
    )

    /**
     * Only items whose uniqueKey equals key are copied; an empty path keeps the item's earlier
     * localPath.
     */
    fun updateDownloadState(key: String, state: DownloadState, path: String = "") {
        _pageItems.update { list ->
            list.map {
                if (it.uniqueKey() == key) {
                    it.copy(
                        downloadState = state,
                        localPath = if (path.isNotEmpty()) path else it.localPath
                    )
                } else it
            }
        }
    }

    /**
     * With autoSwitch, the current non-All regions are kept and new codes are appended in
     * first-seen order; otherwise regions come only from data. For example, existing [en] and data
     * codes en and fr give langCodes {en, fr}; the size is 2 against 1, so the list is rebuilt as
     * [en, fr]. Returns true only if the selected region changed.
     */
    private fun updateRegions(data: List<OfficialMaterialItem>, autoSwitch: Boolean): Boolean {
        val existingRegions =
            if (autoSwitch) _regions.value else emptyList()
        // Language codes of the kept regions plus every non-empty code found in the items
        val langCodes = LinkedHashSet(existingRegions.filter { !it.isAllRegions }.map { it.langCode })
        for (item in data) {
            for (content in item.languageContents) {
                if (content.langCode.isNotEmpty()) {
                    langCodes.add(content.langCode)
                }
            }
        }
        var newRegions = existingRegions.filter { !it.isAllRegions }
        // When no new code was added, the existing region objects are reused as they are.
        if (langCodes.size != newRegions.size) {
            newRegions = langCodes.map { MaterialRegions.createRegion(it) }
        }
        val currentSelected = _selectedRegion.value
        // A running selection survives an append only if its langCode is still among the regions.
        val newSelected =
            if (autoSwitch && currentSelected != null) {
                newRegions.find { it.langCode == currentSelected.langCode }
                    ?: MaterialRegions.pickRegion(preferredLangCode, newRegions)
            } else {
                MaterialRegions.pickRegion(preferredLangCode, newRegions)
            }
        // Compared before assignment so the return value reflects this call.
        val selectedChanged = newSelected != _selectedRegion.value
        if (newRegions != _regions.value || selectedChanged) {
            _regions.value = newRegions
            _selectedRegion.value = newSelected
            KLog.i(
                logTag,
                "updateRegions: regions=${newRegions.map { it.langCode }}, selected=${newSelected?.langCode}"
            )
            return selectedChanged
        }
        return false
    }

    private val lazyDefault by lazy(CaseSupplier(23))

    /**
     * Stores pageNum and _hasMore as they are now, so it must run after both are set for the new
     * page.
     */
    private fun cachePage(categoryId: Long?, items: List<OfficialMaterialItem>, append: Boolean) {
        val mergedItems = if (append) {
            val existing = pageCache[categoryId]?.items ?: emptyList()
            existing + items
        } else items
        pageCache[categoryId] = CategoryPage(
            items = mergedItems,
            pageNum = pageNum,
            hasMore = _hasMore.value,
        )
    }

    /**
     * A non-append call switches categoryId and cancels jobs; refresh also discards the cached
     * page, and otherwise a cached page is shown without any network call.
     */
    /** Categories of the current type, highest sort first; queryCategory fills it. */
    internal val mutableItems = MutableStateFlow<List<MaterialCategoryItem>>(emptyList())
    val categoriesFlow: StateFlow<List<MaterialCategoryItem>> = mutableItems.asStateFlow()

    val pageItems: StateFlow<List<OfficialMaterialUiItem>> get() = pageItemsFlow

    /** At most three files download at once; one mutex per target file path. */
    internal val downloadSemaphore = Semaphore(3)
    internal val pendingDownloads = ConcurrentHashMap<String, Mutex>()

    val libraryService = lazy { AxisCenter.getService(IResourceLibraryService::class.java) }

    /** Loads the categories of type, then the first page of the first one. */
    suspend fun queryCategory(type: Int) {
        fetchCategories(type)
        loadMaterials(mutableItems.value.firstOrNull()?.id, 1)
    }

    fun loadMaterials(categoryId: Long?, pageIndex: Int) = queryPageDataList(categoryId, pageIndex, append = pageIndex > 1)

    fun refresh() = queryPageDataList(categoryId, 1, append = false, refresh = true)

    suspend fun downloadFile(url: String, id: Long, langCode: String, key: String) = downloadItemJob(url, id, langCode, key)

    /** Starts the download of item unless it is already running; the list shows its progress. */
    fun startDownload(item: OfficialMaterialUiItem, autoOpenWhenReady: Boolean) {
        val key = item.uniqueKey()
        val url = MaterialContentUtils.resolveUrl(item)
        if (url.isEmpty() || activeJobs[key]?.isActive == true) return
        KLog.i(logTag, "startDownload: id=${item.item.id}, autoOpen=$autoOpenWhenReady")
        updateDownloadState(key, DownloadState.DOWNLOADING, "")
        val job = viewModelScope.launch(Dispatchers.IO, CoroutineStart.LAZY) {
            downloadFile(url, item.item.id, item.langCode, key)
        }
        activeJobs[key] = job
        job.invokeOnCompletion { if (activeJobs[key] === job) activeJobs.remove(key) }
        job.start()
    }

    /** Drops the oldest cached downloads past the cache limit, keeping files shown right now. */
    fun trimDownloadCache() {
        val inUse = _pageItems.value.mapNotNullTo(HashSet()) { it.localPath.ifEmpty { null } }
        val (count, bytes) = OfficialMaterialCache.trimCache(getApplication(), inUse)
        KLog.i(logTag, "trimDownloadCache: removed=$count, bytes=$bytes")
    }

    /**
     * Downloads every selected item, four at a time, then adds the ready files to the library:
     * pictures or videos by the page type, each with a new id. A file the library already holds
     * counts as duplicated, a download that failed counts as failed; onComplete gets the counts.
     */
    fun addSelectedToLibrary(selected: List<OfficialMaterialUiItem>, onComplete: (OfficialAddResult) -> Unit) {
        val addingVideoType = type == ResourceLibraryCategory.VIDEO.value
        val batchIndex = Ref.IntRef().apply { element = counter.get() }
        viewModelScope.launch {
            val downloaded = selected.map { ui ->
                async { SelectedItemDownloader(ui, this@OfficialMaterialViewModel, batchIndex, addingVideoType).download() }
            }.awaitAll()
            val service = libraryService.value
            val known = if (addingVideoType) service?.videoItems?.map { it.path } else service?.imageItems?.map { it.path }
            val duplicated = Ref.IntRef()
            val failed = Ref.IntRef().apply { element = downloaded.count { it.fileAbsPath == null } }
            val ready = downloaded.mapNotNull { it.fileAbsPath?.let { path -> it to path } }
                .filter { (_, path) -> (known?.contains(path) != true).also { fresh -> if (!fresh) duplicated.element++ } }
            val images = if (addingVideoType) emptyList() else ready.map { (_, path) ->
                ResourceItem.ImageItem(path = path, isGif = path.endsWith(".gif", true), id = IdGenerator.counter.getAndIncrement())
            }
            val videos = if (!addingVideoType) emptyList() else ready.map { (item, path) ->
                ResourceItem.VideoItem(path = path, id = IdGenerator.counter.getAndIncrement(), coverPath = item.coverAbsPath)
            }
            AddSelectedToLibraryTask(this@OfficialMaterialViewModel, images, videos, duplicated, failed, Ref.BooleanRef(), onComplete).execute()
        }
    }

    fun queryPageDataList(categoryId: Long?, pageIndex: Int, append: Boolean, refresh: Boolean = false) {
        // The configured page size is used only when it is positive, for example 0 falls back to
        // 100.
        val pageSize = PublessConfigUtils.materialLibFlow.value?.marketPage?.takeIf {
            it > 0
        } ?: DEFAULT_MATERIAL_PAGE_SIZE
        val log = logTag
        val refreshing = _refreshing
        val loading = _loading
        val seqCounter = requestSeq
        if (append) {
            // Stops a second scroll trigger from requesting the same page twice.
            if (loadJob?.isActive == true) return
        } else {
            this.categoryId = categoryId
            cancelAllJobs()
            if (refresh) {
                pageCache.remove(categoryId)
            } else {
                val cached = pageCache[categoryId]
                if (cached != null) {
                    val rows = cached.items
                    loadJob?.cancel()
                    // Invalidates any fetch still running, so a late response cannot overwrite the
                    // restored cache.
                    seqCounter.incrementAndGet()
                    loading.value = false
                    refreshing.value = false
                    // Rebuilds regions from the cached rows alone and picks the default selection
                    // again.
                    updateRegions(rows, false)
                    val filtered = MaterialContentUtils.filterByRegion(rows, _selectedRegion.value)
                    _pageItems.value = filtered
                    pageNum = cached.pageNum
                    _hasMore.value = cached.hasMore
                    val cachedCategoryId = this.categoryId
                    val size = filtered.size
                    KLog.i(
                        log,
                        "queryPageDataList: use cache, categoryId=$cachedCategoryId, size=$size, hasMore=${cached.hasMore}"
                    )
                    return
                }
            }
        }
        val currentCategoryId = this.categoryId
        val seq = seqCounter.incrementAndGet()
        if (!append) loadJob?.cancel()
        loading.value = true
        if (refresh) refreshing.value = true
        val currentType = type
        val logBuilder = StringBuilder("queryPageDataList: type=")
        logBuilder.append(currentType)
        logBuilder.append(", categoryId=")
        logBuilder.append(currentCategoryId)
        logBuilder.append(", pageNum=")
        logBuilder.append(pageIndex).append(", pageSize=").append(pageSize).append(", append=")
        logBuilder.append(append).append(", refresh=").append(refresh).append(", seq=")
        logBuilder.append(seq)
        KLog.i(log, logBuilder.toString())
        // Captures categoryId and seq so the staleness check below can compare them once the fetch
        // finishes.
        loadJob = viewModelScope.launch {
            val fetched = OfficialMaterialRepository.queryMaterialList(
                type,
                currentCategoryId,
                pageIndex,
                pageSize,
            )
            // Drop the result of a request that has been superseded
            if (currentCategoryId != this@OfficialMaterialViewModel.categoryId || seq != seqCounter.get()) {
                KLog.w(log, "queryPageDataList: stale request, skip result")
                // The loading flags are left alone because they now belong to the newer request.
                return@launch
            }
            // A null result means failure; items, page number and cache stay as they were.
            if (fetched == null) {
                KLog.e(log, "queryPageDataList: error, categoryId=$currentCategoryId")
                loading.value = false
                refreshing.value = false
                return@launch
            }
            val newItems = fetched.data
            // Reads the cache before cachePage updates it, so the new page is not counted twice.
            val allItems = if (append) {
                (pageCache[currentCategoryId]?.items ?: emptyList()) + newItems
            } else newItems
            pageNum = pageIndex
            // For example, total 250 with pages of 100 gives 200 < 250 (more) after two pages and
            // 300 < 250 (done) after three.
            _hasMore.value = allItems.size < fetched.total
            cachePage(currentCategoryId, newItems, append)
            // Only the new page's items are passed; on an append the regions are extended, and on
            // a fresh load they are rebuilt.
            updateRegions(newItems, append)
            // Filters the whole accumulated list, not just the page that was fetched.
            _pageItems.value = MaterialContentUtils.filterByRegion(allItems, _selectedRegion.value)
            KLog.i(
                log,
                "queryPageDataList: success, categoryId=$currentCategoryId, total=${fetched.total}, size=${allItems.size}"
            )
            loading.value = false
            refreshing.value = false
        }
    }
}
