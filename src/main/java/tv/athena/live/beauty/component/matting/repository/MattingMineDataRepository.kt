/*
 * Keeps the user's own matting backgrounds: a per-user list of local image and video files, stored
 * as JSON in shared preferences, each with a content-audit serial and a state. On construction it
 * starts three coroutines on scope. One restores the list, drops missing files and asks the audit
 * service for the status of the stored serials. One listens to audit unicasts from auditRepo to
 * update or evict items. One fetches the audit switch. The in-memory items list is what itemsFlow
 * publishes and what flushHistoryData writes back, so every change to it should be followed by an
 * emit and a flush.
 */
package tv.athena.live.beauty.component.matting.repository

import android.content.Context
import androidx.annotation.Keep
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveinfo
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.core.api.IImageUploadProvider
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.data.ImageContentAuditRepo
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.matting.model.MineItemState
import tv.athena.live.beauty.utils.ContinuationCallback
import unnamed.AuditQueryCallback
import unnamed.AuditSubmitCallback
import unnamed.AuditSwitchCallback
import unnamed.BeautyLog
import unnamed.GsonUtils
import unnamed.ImageUploadCallback
import unnamed.JsonUtils
import unnamed.MattingStatisticsReporter
import unnamed.MediaFileChecker
import unnamed.MineMattingItem
import unnamed.ResourceUtils

/**
 * 本地缓存列表数据Repo
 */
class MattingMineDataRepository(
    private val userId: Long, private val scope: CoroutineScope,
    private val auditRepo: ImageContentAuditRepo,
    private val uploadProvider: IImageUploadProvider?,
    private val mattingReporter: MattingStatisticsReporter?,
) {
    companion object {
        private const val LogTag = "MattingMineDataRepository"

        // 审核状态: 审核中
        private const val IN_THE_AUDIT = 1

        // 审核状态: 审核通过
        private const val AUDIT_PASS = 3

        /**
         * 生成effect id
         */
        private fun generateEffectId(target: String): Int {
            // floorMod gives a value in 0 until Int.MAX_VALUE, so after negation the id is always
            // zero or negative. The same path always maps to the same id. For example, a hashCode
            // of -5 gives floorMod 2147483642 and id -2147483642; a hashCode of 10 gives id -10.
            val id = -Math.floorMod(target.hashCode(), Int.MAX_VALUE)
            BeautyLog.logInfo(LogTag, "generateEffectId: $id, target=$target")
            return id
        }

        fun createEffectItem(
            id: Int?, path: String, serail: String?,
            state: MineItemState, time: String?
        ): MineMattingItem {
            // Produces a month-day hour:minute stamp in the default formatting locale. It is used
            // only when no stored time is passed.
            val dataFormat = SimpleDateFormat(
                "MM-dd HH:mm",
                Locale.getDefault(Locale.Category.FORMAT)
            )
            // A null id means a new file, so the id is derived from the path. topicName carries
            // the creation time, and flushHistoryData later persists it as the history item's
            // time.
            val server = ServerEffect(
                id = id ?: generateEffectId(path),
                orderNo = 0,
                thumb = "",
                selectedThumb = "",
                url = path,
                url2 = "",
                auditSerialNo = serail,
                name = File(path).name,
                md5 = "",
                md52 = "",
                filterType = "",
                displaySupport = "",
                operationType = 0,
                normalThumb = "",
                topicName = time ?: dataFormat.format(Date()),
                expandJson = if (path.endsWith(".mp4")) "{\"isVideo\":true}" else "",
                useType = 0
            )
            // The media type is chosen only by a case-sensitive ".mp4" suffix, the same test used
            // for jsonInfo above. Any other path becomes IMAGE_RES.
            return MineMattingItem(
                server,
                if (path.endsWith(".mp4")) MattingResType.VIDEO_RES else MattingResType.IMAGE_RES,
                state,
                false
            )
        }

        /**
         * Item strings are joined with no separator. The result is only used in log lines.
         */
        fun describeList(list: ArrayList<MineMattingItem>): String {
            val sb = StringBuilder()
            sb.append("list[")
            for (o in list) {
                sb.append(o.toString())
            }
            sb.append("]")
            return sb.toString()
        }
    }

    // 缓存用户提交的文件数据
    // id, path, serail, state, time
    private val items: ArrayList<MineMattingItem> = arrayListOf()

    // 列表数据
    val itemsFlow = MutableSharedFlow<ArrayList<MineMattingItem>>(
        replay = 2
    )

    // 单项状态更新
    private val updateFlow = MutableSharedFlow<MineMattingItem>(
        replay = 2
    )

    // 审核开关开/关
    private val audioSwitchFlow = MutableStateFlow(false)

    // 审核失败的id和topicName
    private val failedTopicFlow = MutableStateFlow<Pair<Int, String?>?>(null)

    /**
     * Opened on first use. If there is no app context, the value stays null, every read yields an
     * empty cache and every write is skipped.
     */
    private val prefsLazy = lazy {
        ResourceUtils.getAppContext()?.getSharedPreferences(
            "entShowLive_beauty_matting",
            Context.MODE_PRIVATE
        )
    }

    /**
     * Each emission is the live items ArrayList itself. Collectors therefore hold the same object
     * that later adds and removes mutate, and the flow replays the last two emissions to new
     * collectors.
     */
    val historyList get() = itemsFlow
    val itemUpdateFlow get() = updateFlow
    val audioSwitchFlowWrapper get() = audioSwitchFlow
    /**
     * Because this is a StateFlow, it keeps only the latest (id, topic) pair and drops an emission
     * equal to the current value. When several items fail in a row, a late collector sees only the
     * last one.
     */
    val failedTopicFlowWrapper get() = failedTopicFlow

    /**
     * The three launches run with no ordering between them. A unicast handled before loadHistory
     * has filled items finds no match and is dropped.
     */
    init {
        scope.launch {
            loadHistory()
        }
        scope.launch {
            auditRepo.auditFlow.collect {
                // Pairs whose second element is null are skipped, so only real unicast payloads
                // reach the handler.
                val info = it ?: return@collect
                BeautyLog.logDebug(LogTag, "auditFlow: info=$info")
                handlePictureAuditUnicast(info)
            }
        }
        scope.launch {
            // Suspends until the callback built on cont resumes it. The Boolean it resumes with
            // becomes the switch state.
            suspendCancellableCoroutine<Boolean> { cont ->
                val callback = ContinuationCallback(cont)
                val config = auditRepo.config
                val httpRequestProvider = config.httpRequestProvider
                val baseUrl = System.getProperty("beauty.audit.url")?.let { "$it/pictureAudit/getContentAuditSwitch" } ?: when (config.env) {
                    is BeautyEnv.ProductEnv -> "https://liveinfo.example/pictureAudit/getContentAuditSwitch"
                    is BeautyEnv.TestEnv -> "http://liveinfo-test.example/pictureAudit/getContentAuditSwitch"
                }
                // The auth web token is sent as the ticket query parameter. The same pattern is
                // used for the batch query and the submit requests below.
                val url = "$baseUrl?ticket=${config.authWebToken}"
                val params = HashMap<String, String>()
                // A missing serviceType is sent as an empty appid rather than leaving the
                // parameter out.
                params["appid"] = config.serviceType ?: ""
                httpRequestProvider!!.postRequest(url, null, params, AuditSwitchCallback(callback))
            }.apply {
                BeautyLog.logInfo(LogTag, "queryAudioSwitchStatus: $this")
                // tryEmit on a MutableStateFlow always succeeds, so no suspension is needed here.
                audioSwitchFlow.tryEmit(this)
            }
        }
    }

    /**
     * 使用[Lpfm2ClientLiveinfo.PictureAuditUnicast]更新集合
     */
    private suspend fun handlePictureAuditUnicast(info: Lpfm2ClientLiveinfo.PictureAuditUnicast?) {
        BeautyLog.logInfo(LogTag, "handlePictureAuditUnicast: $info")
        info ?: return
        // Without a serial a unicast cannot be matched to any item.
        if (info.serail.isNullOrEmpty()) {
            return
        }
        // Only the first item whose auditSerialNo equals the unicast serial is handled.
        items.forEach {
            if (it.serverEffect.auditSerialNo == info.serail) {
                BeautyLog.logInfo(LogTag, "handlePictureAuditUnicast: serail=${info.serail}")
                // Status 1 (in audit) and 3 (passed) update the item. Every other status counts as
                // a failure and evicts it.
                if (info.status != IN_THE_AUDIT && info.status != AUDIT_PASS) {
                    it.state = MineItemState.AUDITFAIL
                    // 审核失败
                    BeautyLog.logInfo(LogTag, "handlePictureAuditUnicast: remove item: $it")
                    // Removes the item, re-emits the list and rewrites the stored history, so a
                    // failed file is not restored on the next load.
                    removeMattingData(arrayOf(it))
                    failedTopicFlow.tryEmit(it.serverEffect.id to it.serverEffect.topicName)
                } else {
                    // 更新状态
                    it.state = if (info.status == AUDIT_PASS) MineItemState.AUDITED else MineItemState.AUDITING
                    BeautyLog.logInfo(LogTag, "handlePictureAuditUnicast: update item: $it")
                    updateFlow.emit(it)
                }
                // Leaving right after the match keeps forEach from stepping on after
                // removeMattingData has changed the list it iterates.
                return
            }
        }
    }

    private suspend fun loadHistory() {
        // flushHistoryData writes to this same per-user key.
        val key = "matting_mine_$userId"
        val cache = prefsLazy.value?.getString(key, "") ?: ""
        // An unparsable or missing cache yields an empty HistoryLocalFileData, never null.
        var data = GsonUtils.parseObjectSafely(HistoryLocalFileData::class.java, cache)
        if (data == null) {
            data = HistoryLocalFileData()
        }
        BeautyLog.logInfo(LogTag, "loadHistory: key=$key, data=$data")
        // 解析后没有数据但缓存不为空，清掉缓存
        if (data.items.isEmpty() && cache.isNotEmpty()) {
            BeautyLog.logInfo(LogTag, "loadHistory: key=$key, data=$data")
            // Data that parses to no items is cleared, so it is not parsed again on later loads.
            prefsLazy.value?.edit()?.putString(key, "")?.apply()
        }
        // 先删除不存在的路径
        data.items.removeAll {
            // apply hands back the boolean it ran on, so removeAll still drops exactly the entries
            // whose file is gone.
            File(it.filePath).exists().not().apply {
                if (this) {
                    BeautyLog.logWarn(LogTag, "loadHistory: remove not exist item: ${it.filePath}")
                }
            }
        }
        val checkList = ArrayList<String>()
        data.items.forEach {
            // Only files that MediaFileChecker supports and that carry a serial are sent for a
            // status query.
            if (MediaFileChecker.isSupported(it.filePath)) {
                it.serail?.let(checkList::add)
            }
        }

        BeautyLog.logInfo(
            LogTag,
            "loadHistory: check queryAuditStatus, list=$checkList"
        )
        // 区分审核未通过的serail和可直接确定状态的serail
        val waitQueryItems = ArrayList<String>()
        val directStatusMap = HashMap<String, MineItemState>()
        // With no serials to check, the network call is skipped and both collections stay empty.
        if (checkList.size > 0) {
            val result = suspendCancellableCoroutine<ImageContentAuditRepo.AuditQueryResult> { cont ->
                val callback = ContinuationCallback(cont)
                val config = auditRepo.config
                val httpRequestProvider = config.httpRequestProvider
                val baseUrl = System.getProperty("beauty.audit.url")?.let { "$it/pictureAudit/bathAuditQuery" } ?: when (config.env) {
                    is BeautyEnv.ProductEnv -> "https://liveinfo.example/pictureAudit/bathAuditQuery"
                    is BeautyEnv.TestEnv -> "http://liveinfo-test.example/pictureAudit/bathAuditQuery"
                }
                val url = "$baseUrl?ticket=${config.authWebToken}"
                val postBody = JsonUtils.toJson(ImageContentAuditRepo.AuditQueryReq(checkList))
                BeautyLog.logInfo("ImageContentAuditRepo", "queryAuditStatus: url=$baseUrl, postBody=$postBody")
                httpRequestProvider!!.postRequest(url, null, postBody, AuditQueryCallback(callback))
            }
            BeautyLog.logInfo(LogTag, "loadHistory: queryAuditStatus, result=$result")
            // Only a code 0 reply that contains auditResults is trusted. Any other reply falls
            // back to the else branch.
            if (result.code == 0 && result.data != null && result.data?.auditResults != null) {
                result.data?.auditResults?.forEach { item ->
                    val serail = item.serial ?: return@forEach
                    // Example: serials a, b and c answered with statuses 1, 3 and 2 give
                    // directStatusMap {a=AUDITING, b=AUDITED} and waitQueryItems [c].
                    when (item.status) {
                        IN_THE_AUDIT -> {
                            directStatusMap[serail] = MineItemState.AUDITING
                        }
                        AUDIT_PASS -> {
                            directStatusMap[serail] = MineItemState.AUDITED
                        }
                        else -> {
                            waitQueryItems.add(serail)
                        }
                    }
                }
            } else {
                BeautyLog.logWarn(LogTag, "loadHistory: queryAuditStatus: ignore, empty audit result")
                // On an unusable reply, every queried serial is assumed to still be in audit
                // rather than being dropped.
                checkList.forEach { serail -> directStatusMap[serail] = MineItemState.AUDITING }
            }
        }
        // The cleaned stored items, together with the query outcome, decide which entries reach
        // the list.
        buildEffectListFromHistory(data.items, waitQueryItems, directStatusMap)
    }

    /**
     * [waitQueryItems] 审核未通过的serail
     * [directStatusMap] serail对应的状态
     */
    private suspend fun buildEffectListFromHistory(
        items: ArrayList<HistoryLocalFileData.HistoryItem>,
        waitQueryItems: ArrayList<String>, directStatusMap: HashMap<String, MineItemState>,
    ) {
        BeautyLog.logInfo(
            LogTag,
            "buildEffectListFromHistory: count=${items.size}, needRemoveCount=${waitQueryItems.size}"
        )
        val effectList = ArrayList<MineMattingItem>()
        items.forEach { item ->
            if (!File(item.filePath).exists()) {
                BeautyLog.logInfo(
                    LogTag,
                    "buildEffectListFromHistory: ignore [$item], file not exist: ${item.filePath}"
                )
                return@forEach
            }
            // A supported file with no serial never finished submission, so it is not shown.
            if (MediaFileChecker.isSupported(item.filePath) && item.serail.isNullOrEmpty()) {
                BeautyLog.logInfo(
                    LogTag,
                    "buildEffectListFromHistory: ignore [$item], serail null: ${item.filePath}"
                )
                return@forEach
            }
            // waitQueryItems holds the serials that failed audit.
            if (waitQueryItems.contains(item.serail)) {
                BeautyLog.logInfo(
                    LogTag,
                    "buildEffectListFromHistory: ignore [$item], audit fail, state=${directStatusMap[item.serail]}"
                )
                // Reports the failure with the stored time, which matches what topicName holds for
                // live items.
                failedTopicFlow.tryEmit(item.id to item.time)
                return@forEach
            }
            // Unsupported files and serials with no query result get state NONE.
            val state = directStatusMap[item.serail] ?: MineItemState.NONE
            effectList.add(createEffectItem(item.id, item.filePath, item.serail, state, item.time))
        }
        BeautyLog.logInfo(LogTag, "buildEffectListFromHistory: finish, data=${describeList(effectList)}")
        // Appends to items rather than replacing them, so anything added meanwhile is kept.
        this.items.addAll(effectList)
        itemsFlow.emit(this.items)
        // 有审核未通过的item时更新本地缓存
        if (waitQueryItems.isNotEmpty()) {
            // Rewriting storage drops the failed items for good. Without any failure, the stored
            // data is left as it is.
            flushHistoryData()
        }
    }

    /**
     * 提交选中图片
     * [files] 图片文件地址
     */
    private suspend fun submitFileAudit(files: Array<out String>) {
        val startTime = System.currentTimeMillis()
        val addItems: ArrayList<MineMattingItem> = ArrayList(files.size)
        val auditItems: ArrayList<MineMattingItem> = ArrayList()
        BeautyLog.logInfo(LogTag, "submitFileAudit start")
        files.forEach {
            // Paths already in the list, matched by url, are skipped.
            val exist = items.any { item -> item.serverEffect.url == it }
            // 存在则忽略
            if (exist) {
                BeautyLog.logWarn(LogTag, "submitFileAudit: ignore exist item, file=$it")
                return@forEach
            }
            // A null id derives one from the path, and a null time stamps the current time. Videos
            // start as NONE, images as UPLOADING.
            val item = createEffectItem(
                id = null,
                path = it, serail = "",
                // 仅图片需要审核
                if (it.endsWith(".mp4")) MineItemState.NONE else MineItemState.UPLOADING,
                null
            )
            addItems.add(item)
            if (!it.endsWith(".mp4")) {
                // 图片提交审核
                auditItems.add(item)
            } else if (mattingReporter != null) {
                // 上报视频素材上传成功
                val materialId = item.serverEffect.id.toString()
                BeautyLog.logDebug("MattingStatisticsReport", "mattingBgResFileUploadSuccess: $materialId, 2")
                // Video files trigger a material-upload report that carries the generated id and
                // the current green-matting switch state.
                val switchState = mattingReporter.getGreenMattingOpenState()
                mattingReporter.reportProvider.reportEvent(
                    "60134126", "n2212",
                    mapOf(
                        "mtr_id" to materialId,
                        "mtr_type" to "2",
                        "swth_ste" to switchState.toString()
                    )
                )
            }
        }
        // 添加到文件列表
        BeautyLog.logInfo(LogTag, "submitFileAudit addMattingData start")
        // New items are placed at the head of the list and published before any audit work is
        // awaited.
        addMattingData(addItems.toTypedArray())
        BeautyLog.logInfo(
            LogTag,
            "submitFileAudit: addSize=${addItems.size}, auditSize=${auditItems.size}, curSize=${items.size}"
        )
        // 批量审核
        val removeList = ArrayList<MineMattingItem>()
        val passList = ArrayList<MineMattingItem>()
        // One job is started on scope per image item, and awaitAll waits for all of them before
        // the cost is measured.
        val jobs = auditItems.map { item ->
            scope.async {
                BeautyLog.logInfo(LogTag, "submitFileAudit: item=$item")
                // Each image is uploaded and submitted; a serial means it is now being audited,
                // no serial means the upload or submit failed and the item is dropped.
                val serail = uploadImageAndRequestAudit(item.serverEffect.url)
                if (serail.isNullOrEmpty()) {
                    synchronized(removeList) { removeList.add(item) }
                } else {
                    item.serverEffect.auditSerialNo = serail
                    item.state = MineItemState.AUDITING
                    synchronized(passList) { passList.add(item) }
                    updateFlow.emit(item)
                }
            }
        }
        jobs.awaitAll()
        val cost = System.currentTimeMillis() - startTime
        BeautyLog.logInfo(
            LogTag,
            "submitFileAudit: finish, cost=$cost, curSize=${items.size}, passSize=${passList.size}, failSize=${removeList.size}"
        )
        // Failed items are taken out of the list, and only the first of them is reported through
        // failedTopicFlow.
        if (removeList.isNotEmpty()) {
            // 移除失败item
            items.removeAll(removeList.toSet())
            failedTopicFlow.tryEmit(removeList[0].serverEffect.id to removeList[0].serverEffect.topicName)
        }
        // The list is always re-emitted and persisted, even when nothing was added.
        itemsFlow.emit(items)
        flushHistoryData()
    }

    private fun flushHistoryData() {
        // Builds a fresh snapshot from items. The url, serial and topicName map to filePath,
        // serail and time, and the id is kept so loading does not derive a new one.
        val data = HistoryLocalFileData()
        items.forEach {
            data.items.add(
                HistoryLocalFileData.HistoryItem(
                    it.serverEffect.id, it.serverEffect.url,
                    it.serverEffect.auditSerialNo, it.serverEffect.topicName
                )
            )
        }
        val json = GsonUtils.gson.toJson(data)
        // A null JSON string leaves the stored data unchanged.
        if (json == null) {
            BeautyLog.logError(
                LogTag,
                "flushHistoryData: ignore, json is null! $data"
            )
            return
        }
        BeautyLog.logInfo(LogTag, "flushHistoryData: cache=$json")
        // SharedPreferences.apply commits in memory at once and writes to disk in the background.
        prefsLazy.value?.edit()?.putString("matting_mine_$userId", json)?.apply()
    }

    /**
     * 删除
     */
    private suspend fun removeMattingData(items: Array<MineMattingItem>) {
        val itemStr = items.joinToString(", ")
        val list = this.items
        BeautyLog.logInfo(
            LogTag,
            "removeMattingData: items=$itemStr, total=${list.size}"
        )
        // Every list entry equal to one of the given items is removed. The emit and flush follow
        // whether or not anything matched.
        val removeSet = items.toSet()
        list.removeAll(removeSet)

        itemsFlow.emit(list)
        val curSize = list.size
        BeautyLog.logInfo(
            LogTag,
            "removeMattingData: finish, curSize=$curSize, newList=${describeList(list)}"
        )
        // 更新本地缓存
        flushHistoryData()
    }

    /**
     * 添加到列表头部, 跳过url已存在的item
     */
    private suspend fun addMattingData(items: Array<MineMattingItem>) {
        val list = ArrayList<MineMattingItem>()
        items.forEach { target ->
            val exist = this.items.any {
                it.serverEffect.url == target.serverEffect.url
            }
            if (!exist) {
                list.add(target)
            }
        }
        // The new items are inserted at index 0, ahead of older entries and in the order given.
        this.items.addAll(0, list)
        val total = this.items.size
        BeautyLog.logInfo(
            LogTag,
            "addMattingData: add=${items.size}, total=$total, newItems=$list"
        )
        // Nothing is emitted when every item was already present.
        if (list.isNotEmpty()) {
            itemsFlow.emit(this.items)
        }
    }

    /**
     * 上传图片并提交审核, 返回审核serail
     */
    private suspend fun uploadImageAndRequestAudit(filePath: String): String? {
        // Without an upload provider there is no picture url, and the method returns null below.
        val picUrl = if (uploadProvider == null) {
            BeautyLog.logError(LogTag, "uploadImage: ignore")
            null
        } else {
            // Suspends until the upload callback resumes it with the remote url or null.
            suspendCancellableCoroutine<String> { cont ->
                val callback = ContinuationCallback(cont)
                uploadProvider.uploadLocalImage(filePath, ImageUploadCallback(callback))
            }
        }
        // An empty or null url stops the method before any audit request is sent.
        if (picUrl.isNullOrEmpty()) {
            BeautyLog.logError(LogTag, "uploadImageAndRequestAudit: ignore, upload fail")
            return null
        }
        // Submits the uploaded url for audit with the fixed picType and sid values shown below.
        val result = suspendCancellableCoroutine<ImageContentAuditRepo.AuditSubmitResult> { cont ->
            val callback = ContinuationCallback(cont)
            val config = auditRepo.config
            val httpRequestProvider = config.httpRequestProvider
            val baseUrl = System.getProperty("beauty.audit.url")?.let { "$it/pictureAudit/sendPictureAudit" } ?: when (config.env) {
                is BeautyEnv.ProductEnv -> "https://liveinfo.example/pictureAudit/sendPictureAudit"
                is BeautyEnv.TestEnv -> "http://liveinfo-test.example/pictureAudit/sendPictureAudit"
            }
            val url = "$baseUrl?ticket=${config.authWebToken}"
            val params = HashMap<String, String>()
            params["appid"] = config.serviceType ?: ""
            params["picUrl"] = picUrl
            params["picType"] = "6"
            params["sid"] = "0"
            BeautyLog.logInfo("ImageContentAuditRepo", "submitImage: url=$baseUrl, postBody=$params")
            httpRequestProvider!!.postRequest(url, null, params, AuditSubmitCallback(callback))
        }
        BeautyLog.logInfo(LogTag, "uploadImageAndRequestAudit: result=$result")
        // The serial comes from the reply's data. A reply with no data gives null.
        return result.data?.serail
    }

    class EmptyHolder

    /**
     * 本地缓存的历史记录
     */
    @Keep
    class HistoryLocalFileData {
        val items = ArrayList<HistoryItem>()

        val size get() = items.size

        override fun toString(): String {
            return "HistoryLocalFileData(size=$size, items=$items)"
        }

        /**
         * Its field names are the stored JSON keys. filePath holds the item's url, and time holds
         * its topicName.
         */
        @Keep
        data class HistoryItem(
            val id: Int,
            val filePath: String,
            val serail: String?,
            val time: String?
        )
    }

    /** A snapshot of the user's own items, newest first. */
    fun currentItems(): List<MineMattingItem> = ArrayList(items)

    /** Removes the given items from the list and the local cache; returns at once. */
    fun removeItems(vararg targets: MineMattingItem) {
        scope.launch {
            removeMattingData(arrayOf(*targets))
        }
    }

    /**
     * Returns at once and does the work in a coroutine on scope. The isActive value is logged
     * because a launch on a cancelled scope never runs.
     */
    fun submitFile(vararg files: String) {
        BeautyLog.logInfo(
            LogTag,
            "submitFile: ${files.joinToString()} and scope isActive = ${scope.isActive}"
        )
        scope.launch {
            BeautyLog.logInfo(
                LogTag,
                "submitFile start submitFileAudit"
            )
            submitFileAudit(files)
        }
    }
}
