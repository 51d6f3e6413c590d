/*
 * Holds the list of streaming destinations and drives RTMP or SRT publishing to each one. The list
 * lives in a StateFlow that ends with a fixed add button. updateItems copies the list to the
 * repository and to per-user preferences, and loadFromLocal restores it with icons resolved again.
 * startRtmpPush and stopRtmpPush choose the RTMP publisher or the SRT engine for each item, record
 * timings and metric reports, and send push-state changes through updatePushState. SRT failures go
 * through handleSrtPublishFailure, which marks the item, stops the publisher, tells a matching
 * cloud launch session and emits a PublishFatalError on events.
 */
package com.yy.yycampro.home.main.ui.startway.rtmp

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.yycampro.baselib.api.home.IStartWayService
import com.yy.yycampro.baselib.api.home.screenrecord.IScreenRecordService
import com.yy.yycampro.baselib.utils.ext.showToast
import com.yy.yycampro.baselib.utils.ext.showToastRes
import com.yy.yycampro.home.impl.thunder.IThunderApi
import com.yy.yycampro.home.main.ui.startway.StartModeRepo
import com.yy.yycampro.home.main.ui.startway.rtmp.data.PublishProtocol
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemData
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpItemType
import com.yy.yycampro.home.main.ui.startway.rtmp.data.RtmpPushState
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.CloudLaunchStore
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpCloudLauncher
import com.yy.yycampro.baselib.api.home.platformauth.IMultiPushStreamService
import com.yy.yycampro.baselib.api.home.platformauth.data.MultiPushTargetStatus
import com.yy.yycampro.home.main.ui.startway.RTMPLiveState
import com.yy.yycampro.home.main.ui.startway.rtmp.newui.NewRtmpLiveFragment
import unnamed.AuthServices
import tv.athena.klog.api.KLog
import unnamed.ActivityTracker
import unnamed.AppContextHolder
import unnamed.AuthorizationPlatform
import unnamed.AxisCenter
import unnamed.CommonPrefs
import unnamed.CoroutineScopes
import unnamed.LogFormatter
import unnamed.MetricsReportUtils
import unnamed.PublishFatalError
import unnamed.QuietAudioPlayer
import unnamed.RtmpItemListToken
import unnamed.ServiceFactory
import unnamed.ServiceAccessor
import unnamed.UrlParamUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.util.HashMap
import java.util.HashSet

class RtmpLiveViewModel : ViewModel() {
    val tag = "RtmpLiveViewModel"

    private val gson = Gson()
    /**
     * Records publish attempts by item id: startRtmpPush creates and stores one, and the stop and
     * failure paths end it through endAttempt, endAttemptsByUrl and endSessionsByUrl.
     */
    val publishStatusTracker = PushResultReporter()

    /**
     * Item click flow
     */
    private val mutableClickItem = MutableStateFlow<RtmpItemData?>(null)
    val clickItem = mutableClickItem

    /**
     * Main RTMP items flow
     */
    private val rtmpItems = MutableStateFlow<List<RtmpItemData>>(emptyList())
    /**
     * Starts empty; after the first updateItems call its last element is always addButtonItem, so
     * code that wants real destinations filters out the Add type first.
     */
    val items = rtmpItems

    /**
     * With no replay and four buffer slots that drop the oldest entry, tryEmit never fails or
     * suspends. A fifth unread event pushes out the oldest for a slow collector, and events
     * emitted while nobody collects are lost.
     */
    private val eventFlow = MutableSharedFlow<PublishFatalError>(
        replay = 0,
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Read-only view of eventFlow; emitPublishEvent is the only producer.
     */
    val events = eventFlow.asSharedFlow()

    /**
     * Fixed add button item
     */
    private val addButtonItem = RtmpItemData(
        "add_platform_button",
        RtmpItemType.Add,
        false,
        false,
        R.drawable.ic_add_platform_new,
        "添加平台",
        "",
        0L,
        "",
    )

    /**
     * Both services are looked up on first use, not when the view model is built; repository and
     * the SRT, publisher and quiet-audio calls read them through these lazies.
     */
    @Suppress("UNCHECKED_CAST")
    private val lazyRepository = lazy(ServiceFactory(10)) as Lazy<RtmpLiveManager>
    @Suppress("UNCHECKED_CAST")
    private val lazyThunderApi = lazy(ServiceFactory(11)) as Lazy<IThunderApi?>

    private val repository: RtmpLiveManager
        get() = lazyRepository.value

    /**
     * Registered with ActivityTracker in init and unregistered in onCleared, so the tracker never
     * holds this view model after it is cleared.
     */
    private val listener: AppForegroundListener

    /**
     * The failed-status flag is reset before any observer starts, so a failure left over from
     * earlier is not shown. Every observer runs in viewModelScope and so stops automatically when
     * the view model is cleared.
     */
    init {
        KLog.i(tag, "init RtmpLiveViewModel")
        StartModeRepo.instance.setCanUpdateRtmpPublishFailedStatus(false)
        // The user's saved destinations come back first; the auth list then adds the remote ones.
        val uid = ServiceAccessor.getLoginService()?.getUid() ?: -1L
        updateItems(loadFromLocal("rtmp_data_list${uid}"), false)

        viewModelScope.launch {
            observerRtmpEvent()
        }
        QuietAudioPlayer.playQuietAudio(
            AppContextHolder.appContext,
            lazyThunderApi.value,
            tag
        )
        listener = AppForegroundListener(this)
        ActivityTracker.register(listener)
        viewModelScope.launch {
            observeAuthList1()
        }
        viewModelScope.launch {
            observeAuthList2()
        }
        viewModelScope.launch {
            observeRtmpPingErr1()
        }
        viewModelScope.launch {
            observeRtmpPingErr2()
        }
        viewModelScope.launch {
            observeRtmpLiveState()
        }
    }

    /** Publish callbacks from the manager drive each item's push state: connected or lost. */
    private suspend fun observerRtmpEvent() {
        repository.events.collect { event ->
            when (event) {
                is RtmpPublishEvent.PublishStatus ->
                    if (event.status == 5) onPublishConnected(PublishProtocol.RTMP, event.url, event.publishId)
                is RtmpPublishEvent.SrtPublishStatus ->
                    if (event.status == 3) onPublishConnected(PublishProtocol.SRT, event.url, event.publishId)
                is RtmpPublishEvent.PublisherLoss -> onPublishLost(event.url, "publisher loss, result=${event.result}")
                is RtmpPublishEvent.SrtPublisherLoss -> handleSrtPublishFailure(event.url, "srt publisher loss, result=${event.result}")
                else -> Unit
            }
        }
    }

    private fun onPublishConnected(protocol: PublishProtocol, url: String, publishId: Int) {
        reportPublishEventOnce("lout/rtmp/publish/success", url, publishId, successReportedUrls)
        publishStatusTracker.finishAttemptsByUrl(url, "", true)
        findAndUpdateItemByUrl(url, protocol, RtmpPushState.PushSuccess)
        checkAndUpdateFailedState()
    }

    private fun onPublishLost(url: String, reason: String) {
        publishStatusTracker.finishAttemptsByUrl(url, reason, false)
        publishStatusTracker.endSessionsByUrl(url, reason, true)
        findAndUpdateItemByUrl(url, PublishProtocol.RTMP, RtmpPushState.PushError)
        checkAndUpdateFailedState()
        emitPublishEvent(url)
    }

    /** The remote platforms follow the platform auth list. */
    private suspend fun observeAuthList1() {
        AuthServices.platformAuth()?.getPlatformAuthInfoFlow()?.collect { refreshItems() }
    }

    /** An unbound platform stops pushing and leaves the list as unbound. */
    private suspend fun observeAuthList2() {
        AuthServices.platformAuth()?.unbindEvent?.collect { id ->
            items.value.firstOrNull { it.id == id && it.isRemote && it.pushState in LIVE_STATES }?.let { stopRtmpPush(it) }
            refreshItems()
        }
    }

    /** A platform whose heartbeat failed is shown as failed. */
    private suspend fun observeRtmpPingErr1() {
        AuthServices.platformAuth()?.pingErrorEvent?.collect { ids ->
            ids.forEach { updatePushState(this, it, RtmpPushState.PushError) }
            checkAndUpdateFailedState()
        }
    }

    /** In a cloud launch, a target the multi-push session reports failed is shown as failed. */
    private suspend fun observeRtmpPingErr2() {
        AxisCenter.ServiceLookup.getService(IMultiPushStreamService::class.java)?.sessionFlow?.collect { session ->
            session?.targets?.filter { it.targetStatus == MultiPushTargetStatus.FAILED }?.forEach { target ->
                items.value.firstOrNull { NewRtmpLiveFragment.matchesTarget(it, target) }
                    ?.let { updatePushState(this, it.id, RtmpPushState.PushError) }
            }
        }
    }

    /** Once no publisher is left, items still shown as pushing are closed. */
    private suspend fun observeRtmpLiveState() {
        StartModeRepo.instance.rtmpLiveState.collect { state ->
            if (state == RTMPLiveState.Init) {
                items.value.filter { it.pushState in LIVE_STATES }
                    .forEach { updatePushState(this, it.id, RtmpPushState.PushClose) }
            }
        }
    }

    /**
     * Rebuilds the remote platforms from the auth list (bound state, account, push address) and
     * keeps the local destinations after them; a platform keeps its push state across rebuilds.
     */
    fun refreshItems() {
        val auth = AuthServices.platformAuth()?.getCurrentPlatformAuthInfo().orEmpty()
        val current = items.value.filter { it.type != RtmpItemType.Add }
        val remote = auth.mapNotNull { info ->
            val id = info.id?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            RtmpItemData(
                id, RtmpItemType.Normal, false, false,
                AuthorizationPlatform.getIconRes(id, info.rtmpUri.orEmpty(), true),
                info.name.orEmpty(), info.streamKey.orEmpty(), 0L, info.rtmpUri.orEmpty(),
                pushState = current.firstOrNull { it.id == id }?.pushState ?: RtmpPushState.None,
                isRemote = true,
                bind = info.bind,
                needAuth = info.needAuth,
                authUrl = info.authUrl.orEmpty(),
                redirectUri = info.redirectUri.orEmpty(),
                remoteIcon = info.icon.orEmpty(),
                userNickName = info.userNickname.orEmpty(),
            )
        }
        updateItems(remote + current.filter { !it.isRemote })
    }

    fun rtmpManager(): RtmpLiveManager = repository

    /** Pushes each target under one launch time. */
    suspend fun startPush(targets: List<RtmpItemData>) {
        val startedAt = SystemClock.elapsedRealtime()
        targets.forEach { startRtmpPush(it, startedAt) }
    }

    suspend fun stopPush(targets: List<RtmpItemData>) {
        targets.forEach { stopRtmpPush(it) }
    }

    var scopeJob: Job? = null
    /**
     * Cancels scopeJob if set, removes the foreground listener and cancels the private scope.
     * Observers in viewModelScope are cancelled by the ViewModel machinery itself.
     */
    override fun onCleared() {
        super.onCleared()
        scopeJob?.cancel()
        ActivityTracker.unregister(listener)

        scope.coroutineContext.cancel()
    }

    /**
     * Default-dispatcher scope with a SupervisorJob, so one failing child does not cancel the
     * others; cancelled in onCleared.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Dedup sets
    private val successReportedUrls = hashSetOf<String>()
    /**
     * Keyed by publishUrl. reportSrtPublishResult adds to one of these sets so success and failure
     * are each reported once per URL, and the SRT branch of startRtmpPush removes the URL from
     * both so that every new attempt can report again.
     */
    private val failReportedUrls = hashSetOf<String>()

    // Event tracking maps
    private val startTimes = hashMapOf<String, Long>()
    /**
     * These collections are keyed by the push key that startRtmpPush chooses: publishUrl for SRT
     * items and liveKey otherwise. startTimes feeds the elapsed time in reportPublishEventOnce.
     */
    private val urlToId = hashMapOf<String, String>()
    private val pendingUrls = hashSetOf<String>()
    private val failedUrls = hashSetOf<String>()

    /**
     * Update RTMP items with local save option
     */
    fun updateItems(rtmpItems: List<RtmpItemData>, shouldSave: Boolean = true) {
        // Only the displayed list gets the add button; the repository and local storage receive
        // the caller's list without it.
        val displayItems = rtmpItems.toMutableList().apply {
            add(addButtonItem)
        }
        this.rtmpItems.value = displayItems
        repository.updatePushSnapshot(rtmpItems)
        if (shouldSave) {
            // When the uid can't be obtained the data goes under uid -1, so a user id of 42 gives
            // the key "rtmp_data_list42" and an unknown user gives "rtmp_data_list-1".
            val uid = ServiceAccessor.getLoginService()?.getUid() ?: -1L
            saveToLocal("rtmp_data_list${uid}", rtmpItems)
            // The OBS entry is also stored under its own key; when the list has no item with that
            // id, saveObsToLocal removes the stored entry.
            val obsItem = rtmpItems.firstOrNull { it.id == "obs_channels" }
            saveObsToLocal(uid, obsItem)

        }
    }

    /**
     * Save RTMP data to local storage
     */
    private fun saveToLocal(key: String, items: List<RtmpItemData>) {
        try {
            // Icon resource ids are cleared before serializing because loadFromLocal works them
            // out again from the platform id and stream URL; remote items are then dropped, so
            // only local and preset destinations are saved.
            val serializable = items.map { item ->
                item.copy(
                    icon = 0,
                    originalIcon = null
                )
            }.filter {
                !it.isRemote
            }
            val jsonToSave = gson.toJson(serializable)
            // Any serialization or preference failure is caught below and only logged, so the
            // in-memory list and the repository stay updated even when saving fails.
            CommonPrefs.getInstance()?.putString(key, jsonToSave)
            KLog.i(
                tag,
                "Saved ${serializable.size} items to local storage (icon fields excluded)"
            )

        } catch (e: Exception) {
            KLog.e(tag, "Failed to save data to local: ${e.message}")
        }
    }

    /**
     * Store the OBS bound channel item (nullable); null removes the stored entry.
     */
    private fun saveObsToLocal(uid: Long, obs: RtmpItemData?) {
        val key = LogFormatter.formatKey(uid, "rtmp_obs_item")
        try {
            // A null item removes the stored entry. Unlike saveToLocal, no remote filter is
            // applied here.
            if (obs == null) {
                CommonPrefs.getInstance()?.remove(key)
                KLog.i(tag, "saveObsToLocal: removed")
                return
            }
            val sanitized = obs.copy(icon = 0, originalIcon = null)
            CommonPrefs.getInstance()?.putString(key, gson.toJson(sanitized))
            KLog.i(tag, "saveObsToLocal: $sanitized")
        } catch (e: Exception) {
            KLog.e(tag, "saveObsToLocal failed: ${e.message}")
        }
    }

    /**
     * Load RTMP data from local storage.
     *
     * Handles legacy data: entries without `publishProtocol` (deserialized as null)
     * cause the restored list to be written back so subsequent reads are consistent.
     *
     * Note: iconResId is not persisted, so it is resolved again from the platform id and streamUrl.
     *
     * @return Empty list: no data persisted locally
     *         Non-empty list: successfully restored locally persisted data
     */
    fun loadFromLocal(key: String): List<RtmpItemData> {
        try {
            // A missing preferences instance or missing key both give an empty string, which skips
            // to the empty-list result without touching storage.
            val json = CommonPrefs.getInstance()?.getString(key) ?: ""
            if (json.isNotEmpty()) {
                val type = RtmpItemListToken().getType()
                val items: List<RtmpItemData> = gson.fromJson(json, type)

                // Checked on the raw parsed items: Gson can leave a Kotlin non-null field null
                // when the saved JSON lacks it, which is how older entries show up here.
                val needsMigration = items.any { it.publishProtocol == null }

                val restored = items.map { item ->
                    item.normalizePersistedFields()
                    // Preset streamUrl needs special handling: soop.live adaptation
                    val rawStreamUrl = item.streamUrl
                    // Only preset items whose stream URL matches the old value exactly are
                    // rewritten; every other URL passes through unchanged.
                    val resolvedStreamUrl = if (item.preset) {
                        if (rawStreamUrl == "rtmp://stream.sooplive.co.kr/app") {
                            "rtmp://stream.soop.live/app/"
                        } else {
                            rawStreamUrl
                        }
                    } else {
                        rawStreamUrl
                    }
                    // Preset platforms and items derived from them take their icons from the platform configuration
                    val iconKey = item.presetPlatformId ?: item.id
                    // Example: a preset item, or a custom item with presetPlatformId set, looks up
                    // its icon by that platform key and gets the preset resource id and remote
                    // icon URL from AuthorizationPlatform. A plain custom item uses its own id,
                    // and both authorization icon fields stay null.
                    val needRefresh = item.preset || item.presetPlatformId != null
                    val resId =
                        AuthorizationPlatform.getIconRes(
                            iconKey,
                            resolvedStreamUrl,
                            needRefresh
                        )
                    val iconResId =
                        if (needRefresh) AuthorizationPlatform.presetIconResIds[iconKey] else null
                    val remoteIconUrl = if (needRefresh) AuthorizationPlatform.iconUrls[iconKey] else null
                    item.copy(
                        icon = resId,
                        streamUrl = resolvedStreamUrl,
                        originalIcon = iconResId,
                        remoteIcon = remoteIconUrl ?: item.remoteIcon,
                    )
                }

                // Rewriting the restored list through saveToLocal stores it in the current shape,
                // so the next load finds no null protocol and skips this step.
                if (needsMigration) {
                    saveToLocal(key, restored)
                    KLog.i(tag, "Migrated legacy publishProtocol to RTMP for key=$key")
                }
                KLog.i(tag, "Loaded and restored ${restored.size} items from local storage")
                return restored
            }
        } catch (e: Exception) {
            KLog.e(tag, "Failed to load data from local: ${e.message}")
            // Clear corrupted data
            KLog.w(tag, "Clearing corrupted local data")
            // Any parse or mapping error removes the stored key and falls through to an empty
            // list, so a bad entry fails once and then reads as having no data.
            CommonPrefs.getInstance()?.remove(key)
        }
        return emptyList()
    }
    /**
     * Update RTMP item by reference
     */
    fun updateRtmpItem(rtmpItem: RtmpItemData) {
        viewModelScope.launch {
            val items = rtmpItems.value.toMutableList()
            val index = items.indexOfFirst { it.id == rtmpItem.id }
            // The range stops one short of the end, so the last slot, which updateItems fills with
            // the add button, is never replaced; an unknown id gives -1 and changes nothing. The
            // add button is dropped before updateItems, which appends exactly one again.
            if (index in 0 until items.size - 1) {
                items[index] = rtmpItem
                updateItems(items.filter { it.type != RtmpItemType.Add })
                KLog.i(tag, "Updated item with ID: ${rtmpItem.id}")
            }
        }
    }

    /**
     * Delete RTMP item by ID
     */
    fun deleteRtmpItem(id: String): Boolean {
        // The add button is dropped first so that updateItems appends exactly one again.
        val currentItems = rtmpItems.value
            .filter { it.type != RtmpItemType.Add }
            .toMutableList()
        val targetItem = currentItems.find { it.id == id }
        // Preset destinations can't be deleted: for them, or for an unknown id, nothing changes
        // and false is returned.
        return if (targetItem != null && !targetItem.preset) {
            currentItems.removeIf { it.id == id }
            updateItems(currentItems)
            MetricsReportUtils.reportReturnCodeWithDefaults(
                6,
                "lout/rtmp/stream/delete",
                0L,
                null,
                hashMapOf<String, String>(
                    "streamID" to targetItem.id,
                    "streamName" to targetItem.streamName,
                    "source" to sourceOf(targetItem)
                )
            )
            KLog.i(tag, "Deleted item with ID: $id")
            viewModelScope.launch {
                // items still includes the add button, so a size of 1 means no real destination
                // remains; deleting the last custom item sets hasAuth to false.
                StartModeRepo.instance.hasAuth.value = items.value.size != 1
            }

            true
        } else {
            KLog.w(tag, "Cannot delete preset item or item not found: $id")
            false
        }
    }


    /**
     * Update push state of every item whose publish URL for [protocol] equals [id]
     */
    fun findAndUpdateItemByUrl(id: String, protocol: PublishProtocol, pushState: RtmpPushState) {
        try {
            val currentItems = items.value.filter {
                it.type != RtmpItemType.Add
            }
            // Every matching item is updated, not just the first, because more than one
            // destination can resolve to the same URL.
            for (item in currentItems) {
                val targetUrl = resolveUrl(item, protocol)
                if (targetUrl == id) {
                    KLog.i(tag, "Found matching item: ${item.id}, updating pushState to $pushState")
                    updatePushState(this, item.id, pushState)
                }
            }
        } catch (e: Exception) {
            KLog.e(tag, "Error finding and updating item by URL: ${e.message}")
        }
    }

    /**
     * Find item by URL
     */
    fun findItemByUrl(protocol: PublishProtocol, id: String): RtmpItemData? {
        // The add button never matches, because resolveUrl returns null for the Add type and id is
        // never null.
        return rtmpItems.value.firstOrNull { resolveUrl(it, protocol) == id }
    }

    /**
     * Report a publish event for [url] at most once per [reportedUrls] set,
     * together with the time elapsed since the push was started
     */
    fun reportPublishEventOnce(event: String, url: String, publishId: Int, reportedUrls: HashSet<String>) {
        // HashSet.add returns false when the URL is already present, so the second and later calls
        // for the same set and URL send nothing.
        if (!reportedUrls.add(url)) {
            return
        }
        val item = findItemByUrl(PublishProtocol.RTMP, url) ?: findItemByUrl(PublishProtocol.SRT, url)
        // Example: a push started at elapsed time 10000 ms and reported at 12500 ms gives 2500. A
        // URL with no recorded start reports 0.
        val elapsed = startTimes[url]?.let { SystemClock.elapsedRealtime() - it } ?: 0L
        MetricsReportUtils.reportReturnCodeWithDefaults(
            2,
            event,
            elapsed,
            null,
            hashMapOf<String, String>(
                "streamID" to (item?.id ?: ""),
                "publishID" to publishId.toString()
            )
        )
    }

    /**
     * Check and update failed state
     */
    fun checkAndUpdateFailedState() {
        // Get all non-Add type items
        val allItems = rtmpItems.value.filter { it.type != RtmpItemType.Add }

        // Filter out today's active items (pushState is not None and not PushClose)
        val todayItems = allItems.filter {
            it.pushState != RtmpPushState.None && it.pushState != RtmpPushState.PushClose
        }

        // If no active items today, set hasRtmpPublishFailed to false and return
        if (todayItems.isEmpty()) {
            StartModeRepo.instance.setCanUpdateRtmpPublishFailedStatus(false)
            KLog.i(tag, "checkAndUpdateFailedState: No active streams, set hasRtmpPublishFailed = false")
            return
        }

        // Count different states
        var successCount = 0
        var errorCount = 0
        var pushingCount = 0

        // Only the error count affects the flag; the success and pushing counts are used in the
        // log line alone.
        todayItems.forEach { item ->
            when (item.pushState) {
                RtmpPushState.PushSuccess -> successCount++
                RtmpPushState.PushError -> errorCount++
                RtmpPushState.PushIng -> pushingCount++
                else -> {}
            }
        }

        // Set to false only when all today's active items have succeeded
        if (errorCount > 0) {
            // Any error wins over successes: the states PushSuccess and PushError together set the
            // flag to true, PushSuccess and PushIng together keep it as it is, and all PushSuccess
            // clears it.
            StartModeRepo.instance.setCanUpdateRtmpPublishFailedStatus(true)
            KLog.i(tag, "checkAndUpdateFailedState: Has error streams ($errorCount), set hasRtmpPublishFailed = true")
        } else if (todayItems.all { it.pushState == RtmpPushState.PushSuccess }) {
            StartModeRepo.instance.setCanUpdateRtmpPublishFailedStatus(false)
            KLog.i(tag, "checkAndUpdateFailedState: All ${todayItems.size} streams successful, set hasRtmpPublishFailed = false")
        } else {
            // Has pushing or other states, keep current state
            KLog.i(tag, "checkAndUpdateFailedState: Pushing state - success=$successCount, pushing=$pushingCount, no error, keep current state")
        }
    }

    /**
     * Check if RTMP streaming can be started
     */
    fun checkCanStartRtmp(): Boolean {
        // Start type 1 requires a ready screen capture run
        if (AxisCenter.ServiceLookup.getService(IStartWayService::class.java)?.currentStartLiveType?.value == 1) {
            val screenRecordService =
                AxisCenter.ServiceLookup.getService(IScreenRecordService::class.java)
                    ?: return false
            val recordRun = screenRecordService.currentScreenCaptureRun()
            // Only an explicit false blocks the start; a run whose ready value is null passes this
            // check.
            if (recordRun == null || recordRun.ready == false) {
                return false
            }
        }

        val thunderEngine = lazyThunderApi.value
        thunderEngine?.currentFps
        KLog.i(tag, "checkCanStartRtmp ${lazyThunderApi.value?.currentVideoResolution}")
        return true
    }

    /**
     * Start RTMP push
     */
    suspend fun startRtmpPush(item: RtmpItemData, sessionId: Long): Boolean {
        // The attempt is stored under the item id before anything else, so the endAttempt calls on
        // the failure paths below and in stopRtmpPush can find it.
        val attempt = publishStatusTracker.createAttempt(sessionId, item)
        publishStatusTracker.pendingAttempts[item.id] = attempt
        publishStatusTracker.reportStart(attempt)
        // SRT items are keyed by their publish URL and RTMP items by liveKey; the timing and
        // bookkeeping entries below use the same key.
        val key = if (isSrtPublish(item)) item.publishUrl else item.liveKey
        startTimes[key] = SystemClock.elapsedRealtime()
        urlToId[key] = item.id
        // A new start clears any pending, failed or success-reported mark left by an earlier
        // attempt on the same key.
        pendingUrls.remove(key)
        failedUrls.remove(key)
        successReportedUrls.remove(key)
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "lout/rtmp/publish/start",
            0L,
            null,
            buildReportParams(item)
        )
        if (!isSrtPublish(item)) {
            // Publisher calls run on the IO dispatcher and are not cancelled
            val pid = withContext(Dispatchers.IO + NonCancellable) {
                // The publisher call itself runs to completion on the IO dispatcher even if the
                // calling coroutine is cancelled during it.
                repository.startPublish(PublishProtocol.RTMP, item.liveKey, PublishOwner.RTMP)
            }
            MetricsReportUtils.reportReturnCodeWithDefaults(
                4,
                "lout/rtmp/publish/request_result",
                0L,
                if (pid == 0) "0" else "-1",
                buildReportParams(item)
            )
            // Any nonzero return counts as failure: the attempt is ended, the item is marked
            // PushError, the failed-status flag is worked out again and a toast with the stream
            // name is shown before returning false.
            if (pid != 0) {
                publishStatusTracker.finishAttempt(item.id, "startRtmpPublish failed, code=$pid", false)
                KLog.w(tag, "startRtmpPush failed, id=${item.id}, code=$pid")
                updatePushState(this, item.id, RtmpPushState.PushError)
                checkAndUpdateFailedState()
                showToast("${item.streamName} ${UrlParamUtils.getLocalizedString(R.string.live_title_start_live_failed, this)}", false)
                return false
            }
            return true
        }

        val url = item.publishUrl
        // Clearing both dedupe sets lets this attempt report its own success or failure once
        // through reportSrtPublishResult.
        successReportedUrls.remove(url)
        failReportedUrls.remove(url)
        // Publisher calls run on the IO dispatcher and are not cancelled
        val pushResult = withContext(Dispatchers.IO + NonCancellable) {
            repository.startPublish(PublishProtocol.SRT, url, PublishOwner.RTMP)
        }
        MetricsReportUtils.reportReturnCodeWithDefaults(
            4,
            "lout/rtmp/publish/request_result",
            0L,
            if (pushResult == 0) "0" else "-1",
            buildReportParams(item)
        )
        // Unlike the RTMP branch, failure handling is left to handleSrtPublishFailure, which also
        // stops the publisher and emits a PublishFatalError.
        if (pushResult != 0) {
            publishStatusTracker.finishAttempt(item.id, "startSrtPublish failed, code=$pushResult", false)
            handleSrtPublishFailure(url, "startSrtPublish failed, code=$pushResult")
            return false
        }
        return true
    }

    /**
     * Stop RTMP push
     */
    suspend fun stopRtmpPush(item: RtmpItemData) {
        // The attempt is ended before the publisher is stopped, with the reason text it carries
        // here.
        publishStatusTracker.finishAttempt(item.id, "user_stopped_before_first_frame", false)
        KLog.i(tag, "stopRtmpPush: id=${item.id}")
        val isSrtProtocol = isSrtPublish(item)
        // Chooses the same key that startRtmpPush used for this item, so the SRT engine stops the
        // URL it started.
        val url = if (isSrtProtocol) item.publishUrl else item.liveKey
        val reportParams = buildReportParams(item).apply { put("reason", "user") }
        MetricsReportUtils.reportReturnCodeWithDefaults(
            6,
            "lout/rtmp/publish/stop",
            0L,
            null,
            reportParams
        )
        // Publisher calls run on the IO dispatcher and are not cancelled
        withContext(Dispatchers.IO + NonCancellable) {
            if (isSrtProtocol) {
                KLog.i(tag, "stopRtmpPush: stopping SRT publish, url=$url")
                repository.stopSrtPublish(url)
            } else {
                KLog.i(tag, "stopRtmpPush: stopping RTMP publish, url=$url")
                repository.stopRtmpPublish(url)
            }
        }
        // The item becomes PushClose only after the publisher call has returned.
        updatePushState(this, item.id, RtmpPushState.PushClose)

        // Launched separately, so the connection status is refreshed without holding up the
        // caller.
        viewModelScope.launch {
            // Publisher has stopped; check push status
            StartModeRepo.instance.updatePublishConnectionStatus()
        }
    }

    /**
     * Start cloud push
     */
    suspend fun startCloudPush(cloudSession: CloudLaunchStore.Launch): Any? {
        // Runs the upstream publish on the IO dispatcher; the call itself runs to completion even
        // if the caller is cancelled.
        return withContext(Dispatchers.IO + NonCancellable) {
            repository.startPublish(PublishProtocol.RTMP, cloudSession.upstreamUrl, PublishOwner.RTMP)
        }
    }

    /**
     * Release active publishers (cloud push)
     */
    suspend fun releaseActivePublishers() {
        // Same dispatching as startCloudPush, for releasing publishers.
        withContext(Dispatchers.IO + NonCancellable) {
            repository.stopAllAndRelease("release active publishers")
        }
    }

    /**
     * Handle SRT publish failure
     *
     * This method handles SRT publish failures including:
     * - Ending pending publish attempts
     * - Reporting failure metrics
     * - Stopping failed publisher
     * - Updating push state
     * - Showing user notification
     *
     * @param url The URL that failed to publish
     * @param reason The failure reason
     */
    fun handleSrtPublishFailure(url: String, reason: String) {
        // Sessions and attempts for the URL are ended first, even when no listed item matches it.
        publishStatusTracker.endSessionsByUrl(url, reason, false)
        publishStatusTracker.finishAttemptsByUrl(url, reason, false)

        // From here on a listed SRT item with this publish URL is required; for an unknown URL
        // only the tracker updates above happen.
        val item = findItemByUrl(PublishProtocol.SRT, url) ?: return
        reportSrtPublishResult(item, false, reason)
        // An item already in PushError has been handled, so repeated failure callbacks for the
        // same URL do not stop the publisher, toast or emit again; the result report above is
        // deduplicated on its own.
        if (item.pushState == RtmpPushState.PushError) {
            return
        }

        findAndUpdateItemByUrl(url, PublishProtocol.SRT, RtmpPushState.PushError)

        // Stopping runs on the shared IO scope and is not tied to this view model's lifetime.
        CoroutineScopes.ioScope.launch {
            KLog.i(tag, "srt_failure stop, url=$url")
            repository.stopSrtPublish(url)
        }

        showToastRes(R.string.live_title_srt_publish_failed)

        viewModelScope.launch {

            StartModeRepo.instance.updatePublishConnectionStatus()
        }

        // Emitted last, after the item state change has been started and the stop has been
        // launched.
        emitPublishEvent(url)
    }

    /**
     * Broadcast that [url] failed to publish.
     *
     * When [url] matches the handoff URL of the active cloud launch session,
     * that session is notified as well.
     */
    private fun emitPublishEvent(url: String) {
        // A blank URL never matches a cloud session; otherwise only the active session whose
        // created URL equals this URL counts.
        val activeLaunch = url.takeIf { it.isNotBlank() }?.let { target ->
            NewRtmpCloudLauncher.store.current?.takeIf { it.upstreamUrl == target }
        }
        if (activeLaunch != null) {
            viewModelScope.launch {
                NewRtmpCloudLauncher.notifyPublishFatalError(
                    launch = activeLaunch,
                    source = "ViewModel"
                )
            }
        }
        // Listeners always get the event. The session id is 0 and isCloudUpstream false when no
        // cloud session matched.
        eventFlow.tryEmit(
            PublishFatalError(
                url = url,
                isCloudUpstream = activeLaunch != null,
                cloudSessionId = activeLaunch?.sessionId ?: 0L
            )
        )
    }

    /**
     * Update RTMP push list - add or update single item
     * In collaboration with controller side
     */
    fun updateClickItem(item: RtmpItemData) {
        KLog.i(tag, "updateClickItem $item")
        // tryEmit on a StateFlow always succeeds; collectors are not notified again when the new
        // value equals the current one.
        mutableClickItem.tryEmit(item)
        val targetId = item.id
        val newPushState = item.pushState

        try {
            val currentItems = items.value.filter {
                it.type != RtmpItemType.Add
            }
            // Only the push state is copied to the listed item with the same id; the item's other
            // fields are ignored.
            val matchingItem = currentItems.find { it.id == targetId }
            if (matchingItem != null) {
                KLog.i(
                    tag,
                    "Found matching item: ${matchingItem.id}, updating pushState to $newPushState"
                )
                updatePushState(this, matchingItem.id, newPushState)
            }
        } catch (e: Exception) {
            KLog.e(tag, "Error finding and updating item by URL: ${e.message}")
        }
    }

    /**
     * Resolve publish URL for an item based on desired protocol
     *
     * Remote or non-Normal items use [RtmpItemData.liveKey] for RTMP.
     */
    private fun resolveUrl(
        item: RtmpItemData,
        protocol: PublishProtocol,
    ): String? {
        // Example: a remote item gives liveKey for RTMP and null for SRT; an Add item always gives
        // null; a local Normal SRT item gives publishUrl for SRT and null for RTMP.
        return if (
            item.isRemote ||
            item.type != RtmpItemType.Normal
        ) {
            if (protocol == PublishProtocol.RTMP && item.type != RtmpItemType.Add) {
                item.liveKey
            } else {
                null
            }
        } else if (item.resolvedProtocol() == protocol) {
            item.publishUrl
        } else {
            null
        }
    }

    companion object {

        private val LIVE_STATES = setOf(RtmpPushState.PushIng, RtmpPushState.PushSuccess)

        fun updatePushState(
            viewModel: RtmpLiveViewModel,
            id: String,
            pushState: RtmpPushState
        ) {
            // The listed item gets a copy with the new state, so the list flow emits a new value.
            viewModel.items.value.firstOrNull { it.id == id && it.pushState != pushState }
                ?.let { viewModel.updateRtmpItem(it.copy(pushState = pushState)) }
        }

        /**
         * Determine if an RtmpItemData is an SRT publish stream.
         * Local items use publishProtocol; cloud items do not.
         */
        fun isSrtPublish(item: RtmpItemData): Boolean =
            !item.isRemote &&
                item.type == RtmpItemType.Normal &&
                item.resolvedProtocol() == PublishProtocol.SRT

        private fun md5(input: String): String {
            return try {
                val digest = MessageDigest.getInstance("MD5")
                digest.update(input.toByteArray())
                val bytes = digest.digest()
                // Each digest byte becomes two lowercase hex digits, so the result has 32
                // characters; any exception gives an empty string.
                bytes.joinToString("") { "%02x".format(it) }
            } catch (_: Exception) {
                ""
            }
        }

        /**
         * Preset and remote items report their id as the platform id; local items report an empty
         * value.
         */
        private fun platformIdOf(item: RtmpItemData): String =
            if (item.preset || item.isRemote) item.id else ""

        private fun sourceOf(item: RtmpItemData): String =
            if (item.preset || item.isRemote) "authorization" else "local"

        /**
         * The report carries the MD5 hex of streamUrl instead of the URL itself.
         */
        private fun buildReportParams(item: RtmpItemData): HashMap<String, String> =
            hashMapOf(
                "streamID" to item.id,
                "streamName" to item.streamName,
                "source" to sourceOf(item),
                "platformID" to platformIdOf(item),
                "endpointHash" to md5(item.streamUrl),
            )
    }

    /**
     * SRT publish result report (deduplicated by url; ensures only one success/fail per item)
     *
     * Dedup: hashSetOf().add() returns false on collision and skips send.
     */
    private fun reportSrtPublishResult(item: RtmpItemData, success: Boolean, reason: String?) {
        val url = item.publishUrl
        // Success and failure use separate sets, so one URL can report one success and one failure
        // until startRtmpPush clears both.
        val dedupe = if (success) successReportedUrls else failReportedUrls
        if (!dedupe.add(url)) return
        // Any exception while building or sending the report is caught and logged as a warning, so
        // failure handling continues.
        runCatching {
            val prop = Property()
            prop.putString("eft_type", if (success) "0" else "1")
            prop.putString("url", md5(url))
            prop.putString("title", item.displayName)
            // The failure detail is empty on success and the given reason on failure.
            prop.putString("fail_deta", if (success) "" else reason)
            HiidoSDK.instance().reportTimesEvent(0L, "60143154", "n2212", prop)
        }.onFailure {
            KLog.w(tag, "report SRT publish result failed: $it")
        }
    }
}
