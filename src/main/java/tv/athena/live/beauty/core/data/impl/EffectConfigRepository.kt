/*
 * Loads beauty effect configuration by type from a data source, publishes each type's list into
 * its own StateFlow, and falls back to JSON cache files kept per user when a fetch fails. A
 * successful network fetch emits the data, writes the cache and marks the type Network in
 * typeStatus; any other outcome, including a null dataSource, reads the cache and marks it Cache.
 * fetchData sends requiredTypeNames through one combined fetch, emits empty lists for requested
 * types that are absent, then passes the groups to the subclass's onDataFetched. New-effect red
 * points and body-shape downloads keep their state in shared preferences and in two map-valued
 * flows.
 */
package tv.athena.live.beauty.core.data.impl

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.util.AbstractList
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext

import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.RedPoint
import unnamed.BeautyConfigBase
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect

import tv.athena.live.beauty.utils.downloadEffect
import tv.athena.live.beauty.utils.isWholeBodyEffect

import unnamed.ApiResult
import unnamed.BeautyLocalDefaultData
import unnamed.BeautyLog
import unnamed.CacheDir
import unnamed.BodyDownloadState
import unnamed.EffectDataSource
import unnamed.EffectPaths
import unnamed.EffectSource
import unnamed.IEffectConfigRepository
import unnamed.ListLogger
import unnamed.SharedPrefsUtils
import unnamed.StateFlowLogger
import unnamed.StateSource
import unnamed.StringBuilderLogger

/**
 * The casts of result.data to List types cannot be checked at runtime because the flows and
 * results hold Any?.
 */
@Suppress("UNCHECKED_CAST")
abstract class EffectConfigRepository(
    scope: CoroutineScope,
    val liveBeautyConfig: ILiveBeautyConfig,
    val userInfo: StateSource,
    val channelConfig: BeautyConfigBase,
    val defaultData: BeautyLocalDefaultData
) : IEffectConfigRepository {

    /**
     * Supplied by subclasses and used as the tag for every log call in this class.
     */
    abstract val logTag: String

    /**
     * 数据请求来源
     */
    var dataSource: EffectDataSource? = null

    /**
     * The expression through matting flows are registered in flowsByType by init and cleared to
     * null by resetAllData; each stays null until a fetch emits a list or the cached value.
     */
    val expressionFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val decalFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val filterFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val effectFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val flatFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val gestureFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val skinFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val mattingFlow = MutableStateFlow<List<EffectGroup>?>(null)

    /**
     * Lists the subclasses derive from the flows above: the simple face effects (stickerFlow), the
     * detail face groups (makeupFlow), the new-beauty simple and detail face lists, the common
     * filter presets (emoticonsFlow), the style makeup effects (sceneFlow) and the intelligent
     * shape pair of render and calculate effects (selectedFlow).
     */
    val stickerFlow = MutableStateFlow<List<ServerEffect>?>(null)
    val makeupFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val newSimpleFaceList = MutableStateFlow<List<ServerEffect>?>(null)
    val newDetailFaceList = MutableStateFlow<List<EffectGroup>?>(null)
    val emoticonsFlow = MutableStateFlow<List<ServerEffect>?>(null)
    val sceneFlow = MutableStateFlow<List<ServerEffect>?>(null)

    /**
     * These start as empty lists rather than null, and resetAllData does not touch them.
     */
    val categoryListFlow = MutableStateFlow<List<EffectGroup>?>(ArrayList())
    val selectedFlow = MutableStateFlow<Pair<ServerEffect, ServerEffect>?>(null)

    /**
     * 要请求的类型名
     */
    val requiredTypeNames = LinkedList<String>()

    /**
     * 每个类型的数据来源状态：未加载、网络、缓存文件
     */
    val typeStatus: HashMap<String, EffectSource> = HashMap()

    /**
     * 每个类型数据对应的StateFlow
     */
    val flowsByType = HashMap<String, MutableStateFlow<List<EffectGroup>?>>()

    /**
     * init seeds five entries as false and resetAllData sets them back to false; handleRedPoint
     * records new effects in shared preferences, not in this map.
     */
    val redPointStatus: HashMap<RedPoint, Boolean> = HashMap()

    /**
     * 身形的路径信息跟下载状态，有前后关联性，所以要一起修改
     */
    val bodyPathsFlow: MutableStateFlow<Map<String, String>?> = MutableStateFlow(null)
    /**
     * Keyed by body.url, while bodyPathsFlow is keyed by "id_name_md5". The update methods always
     * emit a fresh copy of the map, because mutating the current map in place would change the
     * value without notifying collectors.
     */
    val bodyStatesFlow: MutableStateFlow<Map<String, BodyDownloadState>?> = MutableStateFlow(null)
    val loadingFlow: MutableStateFlow<Any?> = MutableStateFlow(null)

    /**
     * Mutates the groups in place, so every effect's groupBid matches the bid of the group that
     * holds it; groups with empty emoticonsList are skipped.
     */
    companion object {
        /**
         * 给每个分组下的效果设置所属分组的bid
         */
        fun assignGroupBids(groups: List<EffectGroup>) {
            for (group in groups) {
                for (effect in group.emoticonsList) {
                    effect.groupBid = group.bid
                }
            }
        }
    }

    /**
     * typeStatus gets nine keys but flowsByType only eight: "dance" has a status and no flow. So
     * when fetchAllDataAndParse finds "dance" missing, the lookup yields null and nothing is
     * emitted.
     */
    init {
        typeStatus["expression"] = EffectSource.Idle
        typeStatus["decal"] = EffectSource.Idle
        typeStatus["filter"] = EffectSource.Idle
        typeStatus["effect"] = EffectSource.Idle
        typeStatus["dance"] = EffectSource.Idle
        typeStatus["flat"] = EffectSource.Idle
        typeStatus["gesture"] = EffectSource.Idle
        typeStatus["skin"] = EffectSource.Idle
        typeStatus["pcyyBackground"] = EffectSource.Idle
        flowsByType["expression"] = expressionFlow
        flowsByType["decal"] = decalFlow
        flowsByType["filter"] = filterFlow
        flowsByType["effect"] = effectFlow
        flowsByType["flat"] = flatFlow
        flowsByType["gesture"] = gestureFlow
        flowsByType["skin"] = skinFlow
        flowsByType["pcyyBackground"] = mattingFlow
        redPointStatus[RedPoint.GESTURE_CATEGORY] = false
        redPointStatus[RedPoint.STICKER_CATEGORY] = false
        redPointStatus[RedPoint.EMOJI_CATEGORY] = false
        redPointStatus[RedPoint.STYLE_COMMON_FILTER] = false
        redPointStatus[RedPoint.STYLE_MAKEUP_FILTER] = false
    }

    /**
     * Includes the current uid, so each user reads and writes a separate directory. For example,
     * root "/r" and uid 42 give "/r/EffectConfigCache/42/". The trailing separator lets callers
     * append a tag directly as the file name.
     */
    fun getCacheDir(): String {
        return EffectPaths.getEffectRootDir() + File.separator + "EffectConfigCache" + File.separator + userInfo.currentUid() + File.separator
    }

    /**
     * The single-type fetches share one pattern. When dataSource is null, result is null and the
     * cache branch runs. If no cache file exists, null is emitted while the status still becomes
     * Cache. tryEmit on a MutableStateFlow always succeeds.
     */
    open suspend fun fetchEffectData() {
        val result = dataSource?.fetchEffectList("effect")
        if (result is ApiResult.Success) {
            typeStatus["effect"] = EffectSource.Network
            effectFlow.tryEmit(result.value)
            // Runs after the emit; an empty or null list is not written, so a later failed fetch
            // still serves the older, non-empty cache.
            cacheEffectListToFile("effect", result.value)
            BeautyLog.logInfo(logTag, "fetchEffectData: from net finish, value=$result")
        } else {
            val cacheList = fetchEffectListFromFile("effect")
            typeStatus["effect"] = EffectSource.Cache
            effectFlow.tryEmit(cacheList)
            ListLogger.logList("fetchEffectData: from cache finish, value=", logTag, cacheList)
        }
    }

    open suspend fun fetchFilterData() {
        val result = dataSource?.fetchEffectList("filter")
        if (result is ApiResult.Success) {
            typeStatus["filter"] = EffectSource.Network
            filterFlow.tryEmit(result.value)
            cacheEffectListToFile("filter", result.value)
            BeautyLog.logInfo(logTag, "fetchFilterData: from net finish, value=$result")
        } else {
            val cacheList = fetchEffectListFromFile("filter")
            typeStatus["filter"] = EffectSource.Cache
            filterFlow.tryEmit(cacheList)
            ListLogger.logList("fetchFilterData: from cache finish, value=", logTag, cacheList)
        }
    }

    open suspend fun fetchGestureData() {
        val result = dataSource?.fetchEffectList("gesture")
        if (result is ApiResult.Success) {
            // Must run before cacheEffectListToFile, because handleRedPoint compares against the
            // previous cache file; writing the new list first would make the difference empty.
            handleRedPoint("gesture", result.value, RedPoint.GESTURE_CATEGORY)
            typeStatus["gesture"] = EffectSource.Network
            gestureFlow.tryEmit(result.value)
            cacheEffectListToFile("gesture", result.value)
            BeautyLog.logInfo(logTag, "fetchGestureData: from net, value=$result")
        } else {
            val cacheList = fetchEffectListFromFile("gesture")
            typeStatus["gesture"] = EffectSource.Cache
            gestureFlow.tryEmit(cacheList)
            ListLogger.logList("fetchGestureData: from cache, value=", logTag, cacheList)
        }
    }

    open suspend fun fetchMattingData() {
        val result = dataSource?.fetchEffectList("pcyyBackground")
        if (result is ApiResult.Success) {
            typeStatus["pcyyBackground"] = EffectSource.Network
            mattingFlow.tryEmit(result.value)
            cacheEffectListToFile("pcyyBackground", result.value)
            BeautyLog.logInfo(logTag, "fetchMattingData: from net finish, value=$result")
        } else {
            val cacheList = fetchEffectListFromFile("pcyyBackground")
            typeStatus["pcyyBackground"] = EffectSource.Cache
            mattingFlow.tryEmit(cacheList)
            ListLogger.logList("fetchMattingData: from cache finish, value=", logTag, cacheList)
        }
    }

    open suspend fun fetchSkinData() {
        val result = dataSource?.fetchEffectList("skin")
        if (result is ApiResult.Success) {
            typeStatus["skin"] = EffectSource.Network
            skinFlow.tryEmit(result.value)
            cacheEffectListToFile("skin", result.value)
            BeautyLog.logInfo(logTag, "fetchSkinData: from net, value=$result")
        } else {
            val cacheList = fetchEffectListFromFile("skin")
            typeStatus["skin"] = EffectSource.Cache
            skinFlow.tryEmit(cacheList)
            ListLogger.logList("fetchSkinData: from cache, value=", logTag, cacheList)
        }
    }

    open suspend fun fetchDecalData() {
        val result = dataSource?.fetchEffectList("decal")
        if (result is ApiResult.Success) {
            // Same order as gesture: the comparison has to read the old cache before this fetch
            // overwrites it.
            handleRedPoint("decal", result.value, RedPoint.STICKER_CATEGORY)
            typeStatus["decal"] = EffectSource.Network
            decalFlow.tryEmit(result.value)
            cacheEffectListToFile("decal", result.value)
            BeautyLog.logInfo(logTag, "fetchDecalData: from net finish, value=$result")
        } else {
            val cacheList = fetchEffectListFromFile("decal")
            typeStatus["decal"] = EffectSource.Cache
            decalFlow.tryEmit(cacheList)
            ListLogger.logList("fetchDecalData: from cache finish, value=", logTag, cacheList)
        }
    }

    /**
     * 对比缓存与新数据，有新增的效果时保存红点状态
     */
    open suspend fun handleRedPoint(tag: String, parseSucceed: List<EffectGroup>?, redPoint: RedPoint) {
        var cacheResultById: HashSet<Int> = HashSet()
        var cacheResult: List<EffectGroup>? = fetchEffectListFromFile(tag)
        cacheResult?.let {
            for (effectGroup in cacheResult) {
                BeautyLog.logDebug(logTag, "handleRedPoint: groupname=${effectGroup.name} size=${effectGroup.emoticonsList.size}")
                for (emoticons in effectGroup.emoticonsList) {
                    cacheResultById.add(emoticons.id)
                }
            }
        }
        if (cacheResultById.isEmpty()) {
            BeautyLog.logInfo(logTag, "handleRedPoint: cacheResult isEmpty")
            return
        }
        BeautyLog.logDebug(logTag, "handleRedPoint: cacheResult=$cacheResultById")
        val newResultById: HashSet<Int> = HashSet()
        parseSucceed?.let {
            for (effectGroup in parseSucceed) {
                for (emoticons in effectGroup.emoticonsList) {
                    newResultById.add(emoticons.id)
                }
            }
        }
        BeautyLog.logDebug(logTag, "handleRedPoint: newResultById=$newResultById")
        // Kotlin's Set minus keeps only the ids that appear in the new data and not in the cache.
        var dif: Set<Int> = newResultById - cacheResultById
        BeautyLog.logInfo(logTag, "handleRedPoint: tag=$tag, redPoint=$redPoint, dif=$dif")
        if (dif.isNotEmpty()) {
            saveRedPointStatus(redPoint, true)
        }

    }

    /**
     * 缓存蒙版红点是否已经显示状态
     */
    fun saveRedPointStatus(redPoint: RedPoint, status: Boolean) {
        // The key combines the enum name and the uid, so each user has a separate flag; apply()
        // writes asynchronously.
        val key = "red_point_${redPoint.name}_${userInfo.currentUid()}"
        val sharedPreferences = SharedPrefsUtils.getDefaultPreferences()
        val edit = sharedPreferences.edit()
        BeautyLog.logDebug(logTag, "saveRedPointStatus: $key, $redPoint, $status")
        edit.putBoolean(key, status)
        edit.apply()
    }

    override suspend fun fetchData() {

        BeautyLog.logInfo(logTag, "fetchData: start, requiredTypeNames=$requiredTypeNames")
        // requiredTypeNames is a LinkedList, which is an AbstractList; if it is still empty,
        // fetchAllDataAndParse returns without doing anything.
        fetchAllDataAndParse(requiredTypeNames)
    }

    /**
     * Only logs defaultData; no flow or status is set here.
     */
    override fun initLocalDefaultData() {
        BeautyLog.logInfo(logTag, "initLocalDefaultData: ${defaultData}")

    }

    /**
     * 重置时，重置接口、缓存的类型状态，重置流数据
     */
    override fun resetAllData() {
        BeautyLog.logInfo(logTag, "resetAllData")
        // Replacing the value of an existing key is not a structural change to a HashMap, so doing
        // it while iterating throws no ConcurrentModificationException.
        for (it in typeStatus) {
            typeStatus[it.key] = EffectSource.Idle
        }
        // Only the eight flows registered in flowsByType are cleared here, together with the body
        // and loading flows below.
        expressionFlow.tryEmit(null)
        decalFlow.tryEmit(null)
        filterFlow.tryEmit(null)
        effectFlow.tryEmit(null)
        flatFlow.tryEmit(null)
        gestureFlow.tryEmit(null)
        skinFlow.tryEmit(null)
        mattingFlow.tryEmit(null)
        for (status in redPointStatus) {
            redPointStatus[status.key] = false
        }
        bodyPathsFlow.tryEmit(null)
        bodyStatesFlow.tryEmit(null)
        loadingFlow.tryEmit(null)
        BeautyLog.logInfo(logTag, "resetAllData: finish")
    }

    /**
     * 将结果缓存到文件
     */
    suspend fun cacheEffectListToFile(tag: String, result: List<*>?) {
        // Null or empty results are skipped so they never overwrite an existing cache file.
        if (result.isNullOrEmpty()) {
            BeautyLog.logWarn(logTag, "cacheEffectListToFile: tag:$tag, data empty, ignore!")
            return
        }
        // File I/O runs on the IO dispatcher. mkdirs creates the user's cache directory on the
        // first write, and the tag becomes the file name.
        withContext(Dispatchers.IO) {
            val file = File(getCacheDir() + tag)
            file.parentFile?.mkdirs()
            file.writeText(Gson().toJson(result))
        }
    }

    /**
     * 从文件中读取缓存的对应tag的数据
     */
    suspend fun fetchEffectListFromFile(tag: String): List<EffectGroup>? {
        // Returns null when the file is missing or unreadable. A malformed file makes Gson throw,
        // and that exception reaches the caller.
        var cacheList: List<EffectGroup>? = null
        withContext(Dispatchers.IO) {
            val file = File(getCacheDir() + tag)
            if (file.exists() && file.canRead()) {
                // The TypeToken keeps the generic element type, so Gson builds EffectGroup objects
                // rather than generic maps.
                cacheList = Gson().fromJson<List<EffectGroup>>(file.readText(), object : TypeToken<List<EffectGroup>>() {}.type)
            }
        }
        BeautyLog.logInfo(logTag, "fetchEffectListFromFile: cacheList = $cacheList")
        return cacheList
    }

    /**
     * 一次性拉取所有的数据，然后分类别解析，先按类别更新接口的状态之后再走流程
     */
    suspend fun fetchAllDataAndParse(typeNames: AbstractList<String>) {
        // An empty request leaves every status and flow untouched.
        if (typeNames.isEmpty()) {
            BeautyLog.logWarn(logTag, "fetchAllDataAndParse: ignore, typeNames is empty")
            return
        }

        val effectApiResult = dataSource?.fetchEffectListMulti(typeNames)
        var successData: List<EffectGroup>? = effectApiResult?.getValue()
        if (effectApiResult is ApiResult.Success) {
            cacheEffectListToFile("all_data_type", successData)
            for (it in typeStatus) {
                typeStatus[it.key] = EffectSource.Network
            }
        } else {
            successData = fetchEffectListFromFile("all_data_type")
            // If there is no combined cache either, statuses stay as they were, nothing is emitted
            // and onDataFetched is not called.
            if (successData != null) {
                for (it in typeStatus) {
                    typeStatus[it.key] = EffectSource.Cache
                }
            }
            BeautyLog.logInfo(logTag, "fetchAllDataAndParse: from cache")
        }

        successData?.let {
            val resultValue = it
            // Finds requested types for which no group came back. For example, typeNames [filter,
            // gesture, dance] with groups only of typeName filter gives [gesture, dance];
            // gestureFlow receives an empty list and moves off null, and dance is skipped because
            // it has no flow.
            val notFetchedTypes: List<String> = typeNames.minus(resultValue.mapNotNull { group -> group.typeName }.toSet())
            ListLogger.logList("fetchAllDataAndParse: noResultTypeNames:", logTag, notFetchedTypes)
            notFetchedTypes.forEach { typeName ->
                BeautyLog.logInfo(logTag, "fetchAllDataAndParse: ->$typeName, fetch empty, notify empty list")
                flowsByType[typeName]?.tryEmit(emptyList())
            }
            // Called after the empty lists are emitted, with either the network or the cached
            // groups.
            parseData(it)
        }
    }

    /**
     * Where a type's data came from; the subclasses map the face types onto the type they are
     * fetched with.
     */
    open fun getEffectStatus(type: String): EffectSource = typeStatus[type] ?: EffectSource.None

    open fun getEmojiListFlow(): MutableStateFlow<List<EffectGroup>?> = categoryListFlow

    abstract suspend fun getAndUpdateSimpleFaceEffectList(): List<ServerEffect>?

    abstract suspend fun getAndUpdateDetailFaceEffectList(): List<EffectGroup>?

    /** Only the configurations with a new-beauty face source fetch these; the others keep the current lists. */
    open suspend fun getAndUpdateNewBeautySimpleFaceEffectList(): List<ServerEffect>? = newSimpleFaceList.value

    open suspend fun getAndUpdateNewBeautyDetailFaceEffectList(): List<EffectGroup>? = newDetailFaceList.value

    abstract suspend fun getAndUpdateEmojiListFlow(): MutableStateFlow<List<EffectGroup>?>

    abstract suspend fun getAndUpdateMattingListFlow(): MutableStateFlow<List<EffectGroup>?>

    /**
     * 获取到数据后的后续处理，确保获得终态类型后解析
     */
    abstract suspend fun parseData(list: List<EffectGroup>)

    /**
     * 下载身形，并把下载状态设置到[bodyStatesFlow]中，方便读取能不能用
     */
    open suspend fun downloadBodyEffect(body: ServerEffect) {
        // Has three outcomes. If this url is already downloading, it waits and reuses the path on
        // success. If it already succeeded, it reuses the stored path. Otherwise it starts a
        // download and records the resulting path and state.
        val bodyStatesValue: Map<String, BodyDownloadState>? = bodyStatesFlow.value
        BeautyLog.logInfo(logTag, "downloadBodyEffect: ${body.toSimpleString()}, state=$bodyStatesValue")
        val currentBodyState = bodyStatesValue?.get(body.url)
        if (currentBodyState is BodyDownloadState.Downloading) {
            // 等待正在进行的下载结束
            val afterWaitState: BodyDownloadState? = bodyStatesFlow.firstOrNull {
                it?.get(body.url) !is BodyDownloadState.Downloading
            }?.get(body.url)
            if (afterWaitState is BodyDownloadState.Success) {
                updateBodyPath(body, afterWaitState.path)
                BeautyLog.logInfo(logTag, "downloadBodyEffect: afterWaitState=$afterWaitState")
                return
            }
        } else if (currentBodyState is BodyDownloadState.Success) {
            updateBodyPath(body, currentBodyState.path)
            StringBuilderLogger.logAppend(
                StringBuilder("downloadBodyEffect: finish, id=").append(body.id).append(", path"),
                currentBodyState.path,
                logTag
            )
            return
        }
        // Marked Downloading before the download starts, so later callers for the same url take
        // the waiting branch instead of returning early.
        updateBodyState(body, BodyDownloadState.Downloading)
        val bodyEffectUrl: String? = SharedPrefsUtils.getDefaultPreferences().getString(
            "sp_key_body_cache_url_" + "${body.id}_${body.name}_${body.md5}", ""
        )
        // The last argument forces a download when the url stored for this id_name_md5 differs
        // from body.url. On first use the stored value defaults to "", so it is true.
        var effectPath: String? = body.downloadEffect(CacheDir.ShapeCache, liveBeautyConfig.fileDownloadProvider!!, bodyEffectUrl != body.url)
        BeautyLog.logInfo(
            logTag, "downloadBodyEffect: $body, effectPath=$effectPath, , forceDownLoad=${bodyEffectUrl != body.url}, " +
                ", bodyEffectUrl=$bodyEffectUrl, , url=${body.url}"
        )
        updateBodyPath(body, effectPath)
        // A null or empty path is recorded as Failure, which ends any waiting callers with no
        // reuse.
        updateBodyState(body, if (effectPath.isNullOrEmpty()) BodyDownloadState.Failure else BodyDownloadState.Success(effectPath))

    }

    /**
     * A null path returns before prefs or the flow change. Otherwise it stores body.url under the
     * id_name_md5 key, which downloadBodyEffect later compares to decide whether to force a
     * download, and it emits a copied paths map.
     */
    suspend fun updateBodyPath(body: ServerEffect, path: String?) {
        if (path == null) {
            BeautyLog.logError(logTag, "updateBodyPath: ignore, failed by download, ${body.toSimpleString()}")
            return
        }
        val bodyEffectMd5 = "${body.id}_${body.name}_${body.md5}"
        val bodyEffectUrl = body.url
        val sharedPreferences = SharedPrefsUtils.getDefaultPreferences()
        val edit = sharedPreferences.edit()
        edit.putString("sp_key_body_cache_url_${bodyEffectMd5}", bodyEffectUrl).apply()
        val map: MutableMap<String, String> = HashMap<String, String>()
        bodyPathsFlow.value?.let { map.putAll(it) }
        map[bodyEffectMd5] = path
        bodyPathsFlow.emit(map)
        StateFlowLogger.logValue(bodyPathsFlow, StringBuilder("updateBodyPath: value="), logTag)
    }

    /**
     * The copy is a LinkedHashMap, so urls keep the order in which they were first added.
     */
    suspend fun updateBodyState(body: ServerEffect, state: BodyDownloadState) {
        val map: MutableMap<String, BodyDownloadState> = LinkedHashMap()
        bodyStatesFlow.value?.let { map.putAll(it) }
        map[body.url] = state
        bodyStatesFlow.emit(map)
    }

    /**
     * Picks the first effect for which isWholeBodyEffect is true and suspends until its download
     * finishes. It then returns that effect, or null when the list is null or has no match; the
     * return inside apply exits the whole function.
     */
    suspend fun findBodyEffectAndDownload(resultValue: List<ServerEffect>?): ServerEffect? {
        val find = resultValue?.find { it.isWholeBodyEffect() }
        find?.apply {
            downloadBodyEffect(this)
            return find
        }
        return null
    }

}
