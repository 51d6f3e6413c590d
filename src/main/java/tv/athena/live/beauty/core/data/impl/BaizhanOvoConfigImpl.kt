/*
 * Supplies beauty-effect lists for one configuration on top of EffectConfigRepository, mapping its
 * public list getters onto the base class flows. The init block builds the channel data source and
 * gives it a templateId header. fetchData cancels earlier monitor jobs, launches five collectors
 * that derive lists from the filter, expression and flat flows, and then runs the base fetch. The
 * faceWhiteFlow flag decides at each call whether face lists use the "expression" or the "flat"
 * type, for fetching, collecting and status alike. Network results are cached to files, the files
 * serve as fallback, and typeStatus records the source of each type.
 */
package tv.athena.live.beauty.core.data.impl

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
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
import unnamed.IChannelData
import unnamed.LiveBeautyChannelData
import unnamed.LogUtil
import unnamed.LogUtils
import unnamed.StateSource

class BaizhanOvoConfigImpl(
    val coroutineScope: CoroutineScope,
    val faceConfigFlags: PublessConfigManager,
    config: ILiveBeautyConfig,
    stateSource: StateSource,
    channelConfig: BeautyConfigBase,
    localDefaultData: BeautyLocalDefaultData
) : EffectConfigRepository(coroutineScope, config, stateSource, channelConfig, localDefaultData) {
    /**
     * Jobs of the running collectors; fetchData and resetAllData cancel and clear it, so each
     * restart replaces the previous set. The copy-on-write list lets the cancel loop iterate a
     * snapshot even while other coroutines add to it.
     */
    val dataMonitorJobs = CopyOnWriteArrayList<Job>()

    init {
        val channelData: LiveBeautyChannelData =
            LiveBeautyChannelData(config, stateSource, channelConfig, faceConfigFlags)
        // The templateId header is written while holding the headers map's lock; a null id from
        // config gets the fixed default string instead.
        synchronized(channelData.headers) {
            val templateId: String? = config.templateId
            if (templateId != null) {
                channelData.headers.put("templateId", templateId)
            } else {
                channelData.headers.put("templateId", "33554534")
            }
        }
        // Once dataSource is set, fetchFlatData and fetchExpressData can reach the network; while
        // it is null they fall straight through to the file cache.
        dataSource = channelData
    }

    /**
     * Collecting a state flow never completes normally, so this suspends until its job in
     * dataMonitorJobs is cancelled.
     */
    private suspend fun getCommonFilterEffectList() {
        filterFlow.collect(
            CommonFilterCollector(
                this
            )
        )
    }

    private suspend fun getSimpleFaceEffectList() {
        // The flag is read once per launch, so a later change to faceWhiteFlow only switches the
        // source flow when fetchData restarts the collectors.
        val booleanValue: Boolean =
            faceConfigFlags.getFaceWhiteFlow().value ?: false
        BeautyLog.logInfo(logTag,"getSimpleFaceEffectList: isFaceWhiteConfig=$booleanValue")
        // One mutable string holder, starting empty, is handed to the collector and lives for the
        // whole collection rather than being reset per emission.
        val objectRef: Ref.ObjectRef<String> = Ref.ObjectRef<String>()
        objectRef.element = ""
        if (booleanValue) {
            expressionFlow.collect(
                SimpleFaceEffectCollector(
                    objectRef,
                    this
                )
            )
        } else {
            flatFlow.collect(
                ShapeFaceEffectCollector(
                    objectRef,
                    this
                )
            )
        }
    }

    /**
     * Same flag-driven choice as getSimpleFaceEffectList, but with the detail-face collectors; the
     * flag is again fixed for the life of this job.
     */
    private suspend fun getDetailFaceEffectList() {
        val booleanValue: Boolean =
            faceConfigFlags.getFaceWhiteFlow().value ?: false
        BeautyLog.logInfo(logTag,"getDetailFaceEffectList: isFaceWhiteConfig=$booleanValue")
        val objectRef: Ref.ObjectRef<String> = Ref.ObjectRef<String>()
        objectRef.element = ""
        if (booleanValue) {
            expressionFlow.collect(
                DetailFaceCollector(
                    objectRef,
                    this
                )
            )
        } else {
            flatFlow.collect(
                FilteredEffectListCollector(
                    objectRef,
                    this
                )
            )
        }
    }

    private suspend fun getStyleMakeupEffectList() {
        filterFlow.collect(StyleMakeupEffectCollector(this))
    }

    /**
     * Picks the "intellect_flat" group and pairs two of its emoticons: the first with both thumbs
     * set (render) and the first with neither thumb (calculate). Example: emoticons A with no
     * thumbs and B with both give Pair(B, A); an emoticon with only one thumb matches neither.
     */
    fun handleIntelligentShapeData(list: List<EffectGroup>?) {
        val shapeFlow = selectedFlow
        if (list != null) {
            val group = list.firstOrNull { it.bid == "intellect_flat" }
            if (group != null) {
                BeautyLog.logInfo(logTag,"handleIntelligentShapeData: value=${group.toSimpleString()}")
                val targetCalculate =
                    group.emoticonsList.firstOrNull { it.selectedThumb.isNullOrEmpty() && it.normalThumb.isNullOrEmpty() }
                val targetRender =
                    group.emoticonsList.firstOrNull { !(it.normalThumb.isNullOrEmpty() || it.selectedThumb.isNullOrEmpty()) }
                if (targetRender != null && targetCalculate != null) {
                    BeautyLog.logInfo(logTag,"handleIntelligentShapeData: targetRender=${targetRender.toSimpleString()}, targetCalculate=${targetCalculate.toSimpleString()}")
                    shapeFlow.tryEmit(Pair(targetRender, targetCalculate))
                    return
                }
            }
        }
        // Reached when the list, the group or either emoticon is missing. The flow is cleared to
        // null only when expression data came from the server; with cached or absent data the
        // previous pair stays.
        val isSourceServer = typeStatus["expression"] == EffectSource.Server
        BeautyLog.logWarn(logTag,"handleIntelligentShapeData: data empty, isSourceServer=$isSourceServer")
        if (isSourceServer) {
            shapeFlow.tryEmit(null)
        }
    }

    /**
     * Face types resolve by flag to another type's status, e.g. "simple_face_type" with
     * faceWhiteFlow true returns the status recorded for "expression". Types never fetched report
     * EffectSource.None.
     */
    override fun getEffectStatus(type: String): EffectSource {
        val areEqual: Boolean = (type == "simple_face_type")
        if (areEqual) {
            val booleanValue: Boolean =
                faceConfigFlags.getFaceWhiteFlow().value ?: false
            return if (booleanValue) {
                getEffectStatus("expression")
            } else {
                getEffectStatus("flat")
            }
        }
        if (type == "detical_face_type") {
            val booleanValue: Boolean =
                faceConfigFlags.getFaceWhiteFlow().value ?: false
            return if (booleanValue) {
                getEffectStatus("expression")
            } else {
                getEffectStatus("flat")
            }
        }
        return typeStatus[type] ?: EffectSource.None
    }

    /**
     * Iteration runs over the registered flow keys, not over the incoming groups, so groups whose
     * typeName has no flow are dropped. A registered type with no matching groups receives an
     * empty list, replacing its old value.
     */
    override suspend fun parseData(list: List<EffectGroup>) {
        BeautyLog.logInfo(logTag,"parseData: all data=${BeautyListFormatter.format(list)}")
        for (entry in flowsByType.entries) {
            val typeList = list.filter { it.typeName == entry.key }

            if (!flowsByType.containsKey(entry.key)) {
                BeautyLog.logError(logTag,"parseData: miss typeName=${entry.key}")
            } else {
                flowsByType[entry.key]!!.tryEmit(typeList)

                // 红点
                when (entry.key) {
                    "decal" -> {
                        // handleRedPoint compares against the file cache, so it must run before
                        // cacheEffectListToFile overwrites that cache; in the other order the
                        // difference would always be empty.
                        handleRedPoint("decal", typeList, RedPoint.STICKER_CATEGORY)
                        cacheEffectListToFile("decal", typeList)
                    }
                    "gesture" -> {
                        handleRedPoint("gesture", typeList, RedPoint.GESTURE_CATEGORY)
                        cacheEffectListToFile("gesture", typeList)
                    }
                }
                LogUtil.logBuilder(
                    StringBuilder().append("parseData: typeName=${entry.key}, value="),
                    flowsByType[entry.key]?.value?.let { BeautyListFormatter.format(it) },
                    logTag
                )
            }
        }
    }

    /**
     * Only ApiResult.Success counts as a network result; any other outcome, including a null data
     * source, reads the file cache and marks the type Cache, even when the file yields null.
     */
    private suspend fun fetchFlatData() {
        val channelData: IChannelData? = dataSource
        // Without a data source the cached list is used
        val fetchEffectListByType: ApiResult<List<EffectGroup>?>? =
            channelData?.fetchEffectList("flat")
        if (fetchEffectListByType is ApiResult.Success) {
            typeStatus["flat"] = EffectSource.Server
            flatFlow.tryEmit(fetchEffectListByType.value)
            cacheEffectListToFile("flat", fetchEffectListByType.value)
            BeautyLog.logInfo(logTag,"fetchFlatData: from net finish, value=${fetchEffectListByType.describe()}")
            return
        }
        val fetchEffectListFromFile = fetchEffectListFromFile("flat")
        typeStatus["flat"] = EffectSource.Cache
        flatFlow.tryEmit(fetchEffectListFromFile)
        LogUtil.logBuilder(
            StringBuilder().append("fetchFlatData: from cache, value="),
            fetchEffectListFromFile?.let { BeautyListFormatter.format(it) },
            logTag
        )
    }

    /**
     * Same success-or-cache rule as fetchFlatData, applied to the "expression" type whose flow
     * also feeds handleIntelligentShapeData.
     */
    private suspend fun fetchExpressData() {
        val channelData: IChannelData? = dataSource
        // Without a data source the cached list is used
        val fetchEffectListByType: ApiResult<List<EffectGroup>?>? =
            channelData?.fetchEffectList("expression")
        if (fetchEffectListByType is ApiResult.Success) {
            BeautyLog.logInfo(logTag,"fetchExpressData: from net finish, value=${fetchEffectListByType.describe()}")
            typeStatus["expression"] = EffectSource.Server
            expressionFlow.tryEmit(fetchEffectListByType.value)
            cacheEffectListToFile("expression", fetchEffectListByType.value)
            return
        }
        val fetchEffectListFromFile = fetchEffectListFromFile("expression")
        typeStatus["expression"] = EffectSource.Cache
        expressionFlow.tryEmit(fetchEffectListFromFile)
        LogUtil.logBuilder(
            StringBuilder().append("fetchExpressData: from cache finish, value="),
            fetchEffectListFromFile?.let { BeautyListFormatter.format(it) },
            logTag
        )
    }

    /**
     * Returns the sticker flow itself, logging its current size first (null when nothing is loaded
     * yet).
     */
    fun getSimpleFaceEffectListFlow(): MutableStateFlow<List<ServerEffect>?> {
        val builder: StringBuilder = StringBuilder().append("getSimpleFaceEffectListFlow: size=")
        val value: List<ServerEffect>? = stickerFlow.value
        LogUtils.logInteger(
            builder,
            value?.size,
            logTag
        )
        return stickerFlow
    }

    /**
     * The fetch fills the expression or flat flow; the returned value is whatever the sticker flow
     * holds at that moment.
     */
    override suspend fun getAndUpdateSimpleFaceEffectList(): List<ServerEffect>? {
        val booleanValue: Boolean = faceConfigFlags.getFaceWhiteFlow().value ?: false
        if (booleanValue) {
            BeautyLog.logInfo(logTag,"getAndUpdateSimpleFaceEffectList: -> fetchExpressData")
            fetchExpressData()
        } else {
            BeautyLog.logInfo(logTag,"getAndUpdateSimpleFaceEffectList: -> fetchFlatData")
            fetchFlatData()
        }
        return stickerFlow.value
    }

    /**
     * Fetches by the same flag rule, then returns the current value of the makeup flow.
     */
    override suspend fun getAndUpdateDetailFaceEffectList(): List<EffectGroup>? {
        val booleanValue: Boolean = faceConfigFlags.getFaceWhiteFlow().value ?: false
        if (booleanValue) {
            BeautyLog.logInfo(logTag,"getAndUpdateDetailFaceEffectList: -> fetchExpressData")
            fetchExpressData()
        } else {
            BeautyLog.logInfo(logTag,"getAndUpdateDetailFaceEffectList: -> fetchFlatData")
            fetchFlatData()
        }
        return makeupFlow.value
    }

    /**
     * The base fetchEffectData finishes before the expression fetch starts; the category list flow
     * is returned, not the expression flow.
     */
    override suspend fun getAndUpdateEmojiListFlow(): MutableStateFlow<List<EffectGroup>?> {
        BeautyLog.logInfo(logTag,"getAndUpdateEmojiListFlow: fetchEffectData --> fetchExpressData")
        fetchEffectData()
        fetchExpressData()
        return categoryListFlow
    }

    override suspend fun getAndUpdateMattingListFlow(): MutableStateFlow<List<EffectGroup>?> {
        fetchMattingData()
        return mattingFlow
    }

    /**
     * Collectors are launched before super.fetchData, so they are subscribed when the fetched
     * lists are emitted.
     */
    override suspend fun fetchData() {
        val list = dataMonitorJobs
        BeautyLog.logInfo(logTag,"fetchData: dataMonitorJobList:${list.size}")
        for (job in list) {
            job.cancel()
        }
        list.clear()
        // Restart the collectors that keep the derived lists up to date
        list.add(coroutineScope.launch { getCommonFilterEffectList() })
        list.add(coroutineScope.launch { getDetailFaceEffectList() })
        list.add(coroutineScope.launch { getSimpleFaceEffectList() })
        list.add(coroutineScope.launch { getStyleMakeupEffectList() })
        // Every expression list, including null, is passed to handleIntelligentShapeData.
        list.add(coroutineScope.launch { expressionFlow.collect { handleIntelligentShapeData(it) } })
        // The emoji panel's groups are the "effect" type's groups (the category list).
        list.add(coroutineScope.launch { effectFlow.filterNotNull().collect(EmojiGroupCollector(this@BaizhanOvoConfigImpl)) })
        super.fetchData()
    }

    override fun getEmojiListFlow(): MutableStateFlow<List<EffectGroup>?> {
        val emojiListFlow: MutableStateFlow<List<EffectGroup>?> = categoryListFlow
        // Expects the category list to have a value by now, since the size is read through !!.
        BeautyLog.logInfo(logTag,"getEmojiListFlow: size=${emojiListFlow.value!!.size}")
        return emojiListFlow
    }

    /**
     * After the base defaults, the makeup flow gets the old default beauty lists and the sticker
     * flow a one-element list holding the local default face.
     */
    override fun initLocalDefaultData() {
        super.initLocalDefaultData()
        makeupFlow.tryEmit(defaultData.defaultBeautyListsOld)
        stickerFlow.tryEmit(listOf(defaultData.localDefaultFaceOld))
    }

    /**
     * Collectors are cancelled before the base reset, so none of them is still running when the
     * base class resets data.
     */
    override fun resetAllData() {
        val list = dataMonitorJobs
        BeautyLog.logInfo(logTag,"resetData: cancel dataMonitorJob, size=${list.size}")
        for (job in list) {
            job.cancel()
        }
        list.clear()
        super.resetAllData()
    }

    override val logTag: String get() = "BaizhanOvoConfigImpl"

    /**
     * Marks a red point when the new list holds emoticon ids absent from the cached file. Example:
     * cached ids {1, 2} and new ids {2, 3} give dif {3}, so the status is saved as true.
     */
    override suspend fun handleRedPoint(typeName: String, list: List<EffectGroup>?, point: RedPoint) {
        val cacheResult = HashSet<Int>()
        val cacheEmoticonsList = fetchEffectListFromFile(typeName)
        cacheEmoticonsList?.forEach { group ->
            BeautyLog.logDebug(logTag, "handleRedPoint: groupname = ${group.name} emotionListSize = ${group.emoticonsList.size}")
            group.emoticonsList.forEach { cacheResult.add(it.id) }
        }
        // With no cached ids, as on a first load, no red point is set; this method only ever saves
        // true and never clears the status.
        if (cacheResult.isEmpty()) {
            BeautyLog.logDebug(logTag, "handleRedPoint: cacheResult isEmpty")
            return
        }

        BeautyLog.logDebug(logTag,"handleRedPoint: cacheResult = $cacheResult")
        val newResultById = HashSet<Int>()
        list?.forEach { group ->  group.emoticonsList.forEach { newResultById.add(it.id) } }
        BeautyLog.logDebug(logTag,"handleRedPoint: newResultById = $newResultById")

        val dif = newResultById.minus(cacheResult)
        BeautyLog.logInfo(logTag,"handleRedPoint: tag=$typeName, redPoint=$point, dif=$dif")
        if (dif.isNotEmpty()) saveRedPointStatus(point, true)
    }
}
