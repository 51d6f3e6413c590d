/*
 * Loads beauty effect lists such as face shaping, expressions, filters, makeup and matting through
 * an encrypted request data source, and publishes each result into a MutableStateFlow. When a
 * fetch fails, the list is read from a file cache instead. Each fetch records in typeStatus
 * whether its list came from Remote or Cache, and getFaceType reads that back. Construction
 * installs the data source and starts two collectors on filterFlow. fetchData then starts three
 * more collectors under fetchJob and loads the required type names, and resetAllData cancels those
 * collectors and clears newFaceFlow.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.RedPoint
import unnamed.BeautyConfigBase
import tv.athena.live.beauty.core.data.PublessConfigManager
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.ApiResult
import unnamed.BeautyListFormatter
import unnamed.BeautyLocalDefaultData
import unnamed.BeautyLog
import unnamed.EffectSource
import unnamed.EmptyBeautyList
import unnamed.LogUtil
import unnamed.StateSource

/**
 * Adds two face-shaping sources to the base repository: code "811" published to flatFlow and code
 * "811300" published to newFaceFlow.
 */
class YyOvoConfigImpl(
    scope: CoroutineScope,
    dataStore: PublessConfigManager,
    channelId: ILiveBeautyConfig,
    stateSource: StateSource,
    config: BeautyConfigBase,
    localDefaultData: BeautyLocalDefaultData
) : EffectConfigRepository(scope, channelId, stateSource, config, localDefaultData) {

    /**
     * Parent of the three face collectors started by fetchData; cancelling it stops all three
     * children at once.
     */
    var fetchJob: Job? = null
    /**
     * Kept so fetchData can launch long-lived collectors after construction.
     */
    val coroutineScope: CoroutineScope = scope
    val dataStore = dataStore

    /**
     * Starts as EmptyBeautyList rather than null, so collectors always receive a list;
     * resetAllData returns it to this value.
     */
    val newFaceFlow = MutableStateFlow<List<EffectGroup>?>(EmptyBeautyList)
    /**
     * Starts null; initLocalDefaultData seeds it with a one-element list holding the local default
     * face.
     */
    override val logTag: String get() = TAG

    /** 初始化默认数据 */
    override fun initLocalDefaultData() {
        // Base initialisation runs first; the four emits below then set the new and old face lists
        // from defaultData.
        super.initLocalDefaultData()
        // tryEmit on a MutableStateFlow never suspends and always replaces the current value.
        newSimpleFaceList.tryEmit(listOf(defaultData.localDefaultFace))
        newDetailFaceList.tryEmit(defaultData.defaultBeautyLists)
        stickerFlow.tryEmit(listOf(defaultData.localDefaultFaceOld))
        makeupFlow.tryEmit(defaultData.defaultBeautyListsOld)
    }

    init {
        // Must be set before any fetch runs; with a null source every fetch gets a null result and
        // takes the cache branch.
        dataSource = OvoEffectEncryptionRequest(channelId, stateSource, config, dataStore)
        // Seeded so getFaceType reports NotLoaded for the new face types until a fetch sets Remote
        // or Cache.
        typeStatus["811300_flat_type"] = EffectSource.NotLoaded
        // Launched separately because collecting a StateFlow never completes, so a second collect
        // in the same coroutine would never start.
        scope.launch { getCommonFilterEffectList() }
        scope.launch { getStyleMakeupEffectList() }
    }

    private suspend fun getCommonFilterEffectList() {
        filterFlow.collect(EffectGroupCollector(this))
    }

    private suspend fun getStyleMakeupEffectList() {
        filterFlow.collect(StyleMakeupCollector(this))
    }

    /**
     * Not started from init; fetchData launches this and the two handlers around it as children of
     * fetchJob.
     */
    private suspend fun handle811300FaceEffectData() {
        newFaceFlow.collect(FaceShape811300Collector(this))
    }

    private suspend fun handle811FaceEffectData() {
        flatFlow.collect(FaceShape811Collector(this))
    }

    private suspend fun handleIntelligentShapeData() {
        newFaceFlow.collect(IntelligentShapeCollector(this))
    }

    /**
     * Emits to every flow in flowsByType the groups whose typeName matches its key, so a type
     * absent from list gets an empty list. Example: two "decal" groups and one "gesture" group
     * give the decal flow two groups, the gesture flow one, and every other flow an empty list.
     */
    override suspend fun parseData(list: List<EffectGroup>) {
        BeautyLog.logInfo(TAG, "parseData: all data=${BeautyListFormatter.format(list)}")
        flowsByType.forEach { (type, _) ->
            val filterIncence = list.filter { it.typeName == type }
            if (!flowsByType.containsKey(type)) {
                BeautyLog.logError(TAG, "parseData: miss typeName=$type")
                return@forEach
            }
            flowsByType[type]!!.tryEmit(filterIncence)
            // Only decal and gesture lists also update their red-point category and are written to
            // the file cache.
            when (type) {
                "decal" -> {
                    handleRedPoint(type, filterIncence, RedPoint.STICKER_CATEGORY)
                    cacheEffectListToFile(type, filterIncence)
                }
                "gesture" -> {
                    handleRedPoint(type, filterIncence, RedPoint.GESTURE_CATEGORY)
                    cacheEffectListToFile(type, filterIncence)
                }
                else -> {}
            }
            // Logs the value read back from the flow after the emit.
            LogUtil.appendAndLog(
                StringBuilder("parseData: typeName=").append(type).append(", value="),
                flowsByType[type]?.value?.let { BeautyListFormatter.format(it) },
                TAG
            )
        }
    }

    /**
     * 加载表情列表及分类信息
     */
    suspend fun fetchExpressData() {
        // A null dataSource yields a null result, which is handled like a failed request.
        val result = dataSource?.fetchEffectList("expression")
        // On success the list is published and written to the file cache, so a later failed fetch
        // can replay it.
        if (result is ApiResult.Success) {
            typeStatus["expression"] = EffectSource.Remote
            expressionFlow.tryEmit(result.value)
            cacheEffectListToFile("expression", result.value)
            BeautyLog.logInfo(TAG, "fetchExpressData: from net finish, value=${result.describe()}")
        } else {
            val filesDir = fetchEffectListFromFile("expression")
            // Status becomes Cache whatever the file read returns.
            typeStatus["expression"] = EffectSource.Cache
            expressionFlow.tryEmit(filesDir)
            LogUtil.appendAndLog(
                StringBuilder("fetchExpressData: from cache finish, value="),
                filesDir?.let { BeautyListFormatter.format(it) },
                TAG
            )
        }
    }

    /**
     * 加载美颜美型分类信息
     */
    suspend fun fetchFlatData() {
        // Face code "811" is stored under the "flat" key for both status and cache.
        val result = dataSource?.fetchFlatEffectList("811")
        if (result is ApiResult.Success) {
            typeStatus["flat"] = EffectSource.Remote
            flatFlow.tryEmit(result.value)
            cacheEffectListToFile("flat", result.value)
            BeautyLog.logInfo(TAG, "fetchFlatData: from net finish, value=${result.describe()}")
        } else {
            val filesDir = fetchEffectListFromFile("flat")
            typeStatus["flat"] = EffectSource.Cache
            flatFlow.tryEmit(filesDir)
            LogUtil.appendAndLog(
                StringBuilder("fetchFlatData: from cache finish, value="),
                filesDir?.let { BeautyListFormatter.format(it) },
                TAG
            )
        }
    }

    suspend fun fetchNewFlatEffectGroups() {
        // Same pattern with code "811300", under the key seeded in init.
        val result = dataSource?.fetchFlatEffectList("811300")
        if (result is ApiResult.Success) {
            typeStatus["811300_flat_type"] = EffectSource.Remote
            newFaceFlow.tryEmit(result.value)
            cacheEffectListToFile("811300_flat_type", result.value)
            BeautyLog.logInfo(TAG, "fetchNewFlatEffectGroups: from net finish, value=${result.describe()}")
        } else {
            val filesDir = fetchEffectListFromFile("811300_flat_type")
            typeStatus["811300_flat_type"] = EffectSource.Cache
            newFaceFlow.tryEmit(filesDir)
            LogUtil.appendAndLog(
                StringBuilder("fetchNewFlatEffectGroups: from cache finish, value="),
                filesDir?.let { BeautyListFormatter.format(it) },
                TAG
            )
        }
    }

    fun getSimpleFaceFlow(): MutableStateFlow<List<ServerEffect>?> {
        return stickerFlow
    }

    /**
     * 获取最新美型数据
     */
    override suspend fun getAndUpdateSimpleFaceEffectList(): List<ServerEffect>? {
        // fetchFlatData writes flatFlow, not stickerFlow, so this returns whatever stickerFlow
        // holds when the fetch returns.
        fetchFlatData()
        return stickerFlow.value
    }

    /**
     * 获取云端美型列表
     */
    override suspend fun getAndUpdateNewBeautySimpleFaceEffectList(): List<ServerEffect>? {
        BeautyLog.logInfo(TAG, "getAndUpdateNewBeautySimpleFaceEffectList: -> fetchNewFlatEffectGroups")
        fetchNewFlatEffectGroups()
        // The fetch writes newFaceFlow; this returns the current value of newSimpleFaceList, which
        // may still be null.
        return newSimpleFaceList.value
    }

    /**
     * 获取最新美妆数据
     */
    override suspend fun getAndUpdateDetailFaceEffectList(): List<EffectGroup>? {
        fetchFlatData()
        return makeupFlow.value
    }

    /**
     * 获取最新细节数据
     */
    fun getDetailFaceFlow(): MutableStateFlow<List<EffectGroup>?> {
        return makeupFlow
    }

    /**
     * 获取表情列表、分类
     */
    override suspend fun getAndUpdateEmojiListFlow(): MutableStateFlow<List<EffectGroup>?> {
        // Expressions are loaded before the shared effect data, and categoryListFlow is returned
        // afterwards.
        fetchExpressData()
        fetchEffectData()
        return categoryListFlow
    }

    /**
     * 查询某类数据的加载来源，美型类型统一映射到对应的分类
     */
    override fun getEffectStatus(type: String): EffectSource {
        // The legacy face types resolve to the "flat" status and the new face types to
        // "811300_flat_type"; any other type reads typeStatus and defaults to NotLoaded. Example:
        // "new_detail_face_type" gives NotLoaded from the init seed, and Cache after a failed
        // fetchNewFlatEffectGroups.
        return when (type) {
            "simple_face_type",
            "detical_face_type",
                -> {
                getEffectStatus("flat")
            }
            "new_simple_face_type",
            "new_detail_face_type",
                -> {
                getEffectStatus("811300_flat_type")
            }
            else -> {
                typeStatus[type] ?: EffectSource.NotLoaded
            }
        }
    }


    override suspend fun fetchData() {
        BeautyLog.logInfo(TAG, "fetchData")
        // Cancelling first keeps repeated calls from stacking duplicate collectors on the same
        // flows.
        fetchJob?.cancel()
        // Launched in the stored scope, not this call's scope, so the collectors outlive fetchData
        // and run until cancelled.
        fetchJob = coroutineScope.launch {
            launch { handle811FaceEffectData() }
            launch { handle811300FaceEffectData() }
            launch { handleIntelligentShapeData() }
        }
        // A copy, so removing "flat" leaves requiredTypeNames intact. Example:
        // ["decal","flat","gesture"] gives list ["decal","gesture"] and isNeedFlatEffect true.
        val list = ArrayList(requiredTypeNames)
        val isNeedFlatEffect = list.remove("flat")
        BeautyLog.logInfo(TAG, "fetchData: start: typeNames=$list")
        fetchAllDataAndParse(list)

        // 获取美型美妆数据
        if (!isNeedFlatEffect) return

        // Both face sets use their own requests rather than the bulk fetch, old set first.
        fetchFlatData()
        fetchNewFlatEffectGroups()
    }

    override fun resetAllData() {
        // Collectors are stopped before the base reset, so they do not react to the cleared flows.
        fetchJob?.cancel()
        fetchJob = null
        super.resetAllData()
        // newFaceFlow is owned here, so it is cleared after the base reset.
        newFaceFlow.tryEmit(EmptyBeautyList)
    }

    override suspend fun getAndUpdateMattingListFlow(): MutableStateFlow<List<EffectGroup>?> {
        // Loads the matting data through the shared helper, then returns its flow.
        fetchMattingData()
        return mattingFlow
    }

    fun getNewSimpleFaceFlow(): MutableStateFlow<List<ServerEffect>?> {
        // Returns the flow seeded in initLocalDefaultData; it stays null until that runs.
        return newSimpleFaceList
    }

    fun getNewDetailFaceFlow(): MutableStateFlow<List<EffectGroup>?> {
        return newDetailFaceList
    }

    override suspend fun getAndUpdateNewBeautyDetailFaceEffectList(): List<EffectGroup>? {
        BeautyLog.logInfo(TAG, "getAndUpdateNewBeautyDetailFaceEffectList: -> fetchNewFlatEffectGroups")
        fetchNewFlatEffectGroups()
        // The fetch writes newFaceFlow; this returns newDetailFaceList as it stands afterwards,
        // possibly null.
        return newDetailFaceList.value
    }

    companion object {
        /**
         * Used by getLogTag and by every log call in this class.
         */
        private const val TAG = "YyOvoConfigImpl"
    }

}
