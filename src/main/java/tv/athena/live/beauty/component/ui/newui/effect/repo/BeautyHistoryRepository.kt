/*
 * Keeps the user's beauty history in two observable lists: auto items, which are stored per uid
 * through BeautyHistoryCache and capped at 200, and manual items, which are backed up to the
 * server through IBeautyHistoryApi. Auto history is loaded lazily: the first add or lookup for a
 * uid reads the cached list before changing it. Public delete and rename calls return at once and
 * do their work in coroutines on deps.scope, while adds suspend the caller until they finish.
 */
package tv.athena.live.beauty.component.ui.newui.effect.repo

import com.yy.lpfm2.livebeautyconfig.domain.pb.nano.Lpfm2ClientLivebeautyconfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import tv.athena.live.beauty.component.ui.newui.effect.cache.BeautyHistoryCache
import tv.athena.live.beauty.component.ui.newui.effect.entity.BeautyHistoryItem
import tv.athena.live.beauty.component.ui.newui.effect.utils.base64ToBitmap
import tv.athena.live.beauty.extension.LiveBeautyBosUploader
import tv.athena.live.beauty.innovation.adapter.api.IBeautyHistoryApi
import unnamed.AddManualItemCallback
import unnamed.AppGlobals
import unnamed.AxisCenter
import unnamed.BeautyHistoryTimeComparator
import unnamed.BeautyLog
import unnamed.DeleteBackupCallback
import unnamed.ManagerDeps

class BeautyHistoryRepository(
    val scope: CoroutineScope,
    val deps: ManagerDeps
) {
    companion object {
        const val TAG = "BeautyHistoryRepository"
        /**
         * Cap applied in addAutoItem after sorting: with 200 stored items, adding one gives 201,
         * and the item that sorts last is dropped.
         */
        private const val MAX_AUTO_ITEM_SIZE = 200
    }

    val autoItems = MutableStateFlow<List<BeautyHistoryItem>>(emptyList())

    val manualItems = MutableStateFlow<List<BeautyHistoryItem>>(emptyList())

    /**
     * Created on the first manual item whose screenshot still needs uploading, then reused for
     * later uploads.
     */
    private val bosUploader = lazy {
        createBosUploader()
    }

    /** Temp files go to the app cache dir; the uploader logs through the host's log delegate. */
    private fun createBosUploader() =
        LiveBeautyBosUploader(AppGlobals.getAppContext().cacheDir, deps.config.logDelegate)


    // Uids whose local auto history has already been read
    private val queriedUids = LinkedHashMap<Long, Boolean>()

    /**
     * Loads the cached auto list once per uid. A uid is marked only after a successful read, so a
     * failed read is tried again on the next add or lookup.
     */
    private suspend fun checkAutoHistoryHasQuery() {
        val uid = getUid()
        if (queriedUids[uid] == null) {
            BeautyLog.logDebug(TAG, "checkAutoHistoryHasQuery uid:${getUid()}, should query now")
            readLocalAutoList()
        } else {
            BeautyLog.logDebug(TAG, "checkAutoHistoryHasQuery uid:${getUid()}, no need to query")
        }
    }

    suspend fun addAutoItem(item: BeautyHistoryItem) {
        // Make sure do a query before add
        checkAutoHistoryHasQuery()

        // Trigger BeautyHistoryTimeComparator to sort items
        val tmp = mutableListOf<BeautyHistoryItem>()
        // The new item goes in front of the existing ones, and sortWith is stable, so it stays
        // ahead of any items the comparator ranks equal to it.
        tmp.add(item)
        tmp.addAll(autoItems.value)
        if (tmp.size > 1) {
            tmp.sortWith(BeautyHistoryTimeComparator())
        }
        // Size before the cap, logged to show how many items were cut.
        val total = tmp.size

        // Limit max save size
        val newItems = tmp.take(MAX_AUTO_ITEM_SIZE)

        BeautyLog.logDebug(TAG, "addAutoItem uid:${getUid()}, size:${newItems.size} <- $total")

        // Emit update
        autoItems.tryEmit(newItems)

        // Save impl to storage
        BeautyHistoryCache.saveAutoList(getUid(), newItems)
    }

    /**
     * Uploads the screenshot only when no URL is set yet. If the base64 picture can't be decoded
     * or the upload fails, the URL stays empty and the backup is still sent.
     */
    suspend fun addManualItem(item: BeautyHistoryItem) {
        var hasGetUrl = false
        // Screenshot pic, base64 -> bitmap -> url
        if (item.screenshotPicUrl.isEmpty()) {
            // Set when an upload is attempted, even if decoding or the upload then fails; it is
            // only used in the log.
            hasGetUrl = true
            val bitmap = base64ToBitmap(item.screenshotPic)
            if (bitmap != null) {
                // Do upload
                val uploader = bosUploader.value
                val result =
                    uploader.uploadImage(bitmap, LiveBeautyBosUploader.LiveBeautyPhotoType.JPG)
                result.onSuccess {
                    // Add url
                    item.screenshotPicUrl = it
                }
                result.exceptionOrNull()?.run {
                    BeautyLog.logErrorWithThrowable(TAG, "addManualItem uploadImage failed", this)
                }
            }
        }

        // Add item to server
        val req = Lpfm2ClientLivebeautyconfig.BackupLiveBeautyConfigReq()
        req.bizAppid = deps.config.bizAppId

        val backupData = Lpfm2ClientLivebeautyconfig.LiveBeautyConfigBackup()
        backupData.id = item.id
        backupData.name = item.name
        backupData.time = item.time
        backupData.dataFlat = item.dataFlat

        // 图片只保存url
        backupData.screenshotPic = item.screenshotPicUrl
        req.backupData = backupData

        BeautyLog.logDebug(TAG, "addManualItem uid:${getUid()}, hasGetUrl:$hasGetUrl, bizAppId:${req.bizAppid}, item:$item")
        val api = AxisCenter.serviceLookup.getService(IBeautyHistoryApi::class.java)
        // Suspends the caller until AddManualItemCallback resumes the continuation. The local
        // manualItems list is not changed here.
        suspendCancellableCoroutine<Boolean> { continuation ->
            if (api == null) {
                continuation.resume(false)
            } else {
                api.addBackupLiveBeautyConfigReq(req, AddManualItemCallback(continuation))
            }
        }
    }

    suspend fun getLastBeautyItem(): BeautyHistoryItem? {
        checkAutoHistoryHasQuery()
        // Index 0 is the first item in comparator order, or null when the list is empty.
        return autoItems.value.getOrNull(0)
    }

    /**
     * Returns at once; the removal and the cache save run later on deps.scope.
     */
    fun delAutoItem(item: BeautyHistoryItem) {
        deps.scope.launch {
            delAutoItemTask(item)
        }
    }

    private suspend fun delAutoItemTask(item: BeautyHistoryItem) {
        val newItems = mutableListOf<BeautyHistoryItem>()
        newItems.addAll(autoItems.value)
        // Removes the first element equal to item. If none matches, the same contents are emitted
        // and saved again.
        newItems.remove(item)
        autoItems.tryEmit(newItems)
        // Save impl to storage
        BeautyHistoryCache.saveAutoList(getUid(), newItems)
    }

    /**
     * The local removal is launched while the server delete is sent straight away, so removing the
     * item from the local list doesn't wait for the server reply.
     */
    fun delManualItem(item: BeautyHistoryItem) {
        deps.scope.launch {
            delManualItemTask(item)
        }
        val req = Lpfm2ClientLivebeautyconfig.DelBackupLiveBeautyConfigReq()
        req.bizAppid = deps.config.bizAppId
        req.backupId = item.id
        BeautyLog.logDebug(TAG, "delManualItem uid:${getUid()}, bizAppId:${req.bizAppid}, item:$item")
        val api = AxisCenter.serviceLookup.getService(IBeautyHistoryApi::class.java)
        api?.delBackupLiveBeautyConfigReq(req, DeleteBackupCallback())
    }

    /**
     * Asks the server for the named (manual) backups; a successful reply replaces manualItems
     * (see ManualHistoryQueryCallback and onManualItemsQueried).
     */
    fun queryManualItems() {
        val req = Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigReq()
        req.bizAppid = deps.config.bizAppId
        BeautyLog.logDebug(TAG, "queryManualItems uid:${getUid()}, bizAppId:${req.bizAppid}")
        val api = AxisCenter.serviceLookup.getService(IBeautyHistoryApi::class.java)
        api?.qryBackupLiveBeautyConfig(req, ManualHistoryQueryCallback(this))
    }

    /**
     * Turns the server's backups into items (the stored screenshot is a URL, so the base64 picture
     * stays empty), orders them like the auto list and publishes them as manualItems.
     */
    internal fun onManualItemsQueried(rsp: Lpfm2ClientLivebeautyconfig.GetBackupLiveBeautyConfigResp) {
        val items = rsp.backupData.map { backup ->
            BeautyHistoryItem(
                name = backup.name,
                dataFlat = backup.dataFlat,
                time = backup.time,
                screenshotPic = "",
                id = backup.id,
                screenshotPicUrl = backup.screenshotPic
            )
        }.sortedWith(BeautyHistoryTimeComparator())
        BeautyLog.logDebug(TAG, "onManualItemsQueried uid:${getUid()}, size:${items.size}")
        manualItems.tryEmit(items)
    }

    private suspend fun delManualItemTask(item: BeautyHistoryItem) {
        val newItems = mutableListOf<BeautyHistoryItem>()
        newItems.addAll(manualItems.value)
        newItems.remove(item)
        manualItems.tryEmit(newItems)
    }

    fun updateAutoBeautyItemName(localId: String, newName: String, ret: (suspend (BeautyHistoryItem?)->Unit)? = null) {
        BeautyLog.logDebug(TAG, "updateAutoBeautyItemName uid:${getUid()} localId:$localId newName:$newName")
        deps.scope.launch {
            updateAutoBeautyItemNameTask(localId, newName, ret)
        }
    }

    private suspend fun updateAutoBeautyItemNameTask(localId: String, newName: String, ret: (suspend (BeautyHistoryItem?)->Unit)? = null) {
        // Looks the item up in the cache by localId. If it is missing, nothing changes and ret
        // receives null.
        val itemResult = BeautyHistoryCache.getAutoItem(getUid(), localId)?.let { item ->
            item.name = newName
            // Replaces the matching objects with renamed copies, so the emitted list differs from
            // the previous one.
            val newItems = autoItems.value.map { if (it.id == item.id) it.renamed(newName) else it }
            autoItems.tryEmit(newItems)
            BeautyHistoryCache.saveAutoList(getUid(), newItems)
            item
        }
        ret?.let {
            it(itemResult)
        }
    }


    fun updateManualBeautyItemName(serverId: Long, newName: String) {
        BeautyLog.logDebug(TAG, "updateManualBeautyItemName uid:${getUid()} serverId:$serverId newName:$newName")
        deps.scope.launch {
            updateManualBeautyItemNameTask(serverId, newName)
        }
    }

    /**
     * Replaces matching items with renamed copies and emits a new list.
     */
    private suspend fun updateManualBeautyItemNameTask(serverId: Long, newName: String) {
        val total = manualItems.value.map { if (it.id == serverId) it.renamed(newName) else it }
        manualItems.tryEmit(total)
    }

    /** A copy under the new name that keeps the item's localId and resource state. */
    private fun BeautyHistoryItem.renamed(newName: String) =
        BeautyHistoryItem(newName, dataFlat, time, screenshotPic, id, localId, screenshotPicUrl)
            .also { it.resourceState = resourceState }

    private suspend fun readLocalAutoList() {
        val uid = getUid()
        BeautyHistoryCache.readAutoList(uid)?.let { list ->
            val oldSize = autoItems.value.size
            BeautyLog.logDebug(TAG, "readLocalAutoList uid:${getUid()}, oldSize:$oldSize newSize:${list.size}")
            // Marked only when readAutoList returns a list, which is the condition
            // checkAutoHistoryHasQuery tests. Only the uid whose list is loaded stays marked.
            queriedUids.clear()
            queriedUids[getUid()] = true
            autoItems.tryEmit(list)
        } ?: run {
            BeautyLog.logError(TAG, "readLocalAutoList error uid:${getUid()}")
        }
    }

    /**
     * Read from deps.store on every call rather than cached: the current user's uid, 0 before
     * login.
     */
    private fun getUid(): Long = deps.store.getStickerManager().stateFlow.value?.uid ?: 0L
}
