/*
 * Runs test renders of server-defined beauty effects alongside the app's normal beauty components,
 * keyed by an effect id and a render index. injectBeautyService must supply the collaborators
 * first; until then every start request logs a warning and does nothing. A start call looks up the
 * effect in a cached list built from the effect state source, loads its files, and creates or
 * reuses a render stored under the id "ovoId-renderIndex". The EffectInfo reported back is kept
 * under that same id, and the parameter setters later use it to find filter indexes. Stop, clear
 * and release calls tear down these maps.
 */
package tv.athena.live.beauty.tool.impl

import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.gesture.api.IGestureComponentApi
import tv.athena.live.beauty.component.sticker.api.IStickerComponentApi
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.business.utils.LoadFaceEffectExt
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import unnamed.BeautyLog.logInfo
import unnamed.BeautyLog.logWarn
import unnamed.BeautyTestService
import unnamed.EffectCacheType
import unnamed.EffectCallbackHolder
import unnamed.EffectConverter
import unnamed.EffectStateSource
import unnamed.RenderParams
import unnamed.EffectResultHandler
import unnamed.SynchronizedComponentContext

@Keep
@ServiceRegister(serviceInterface = BeautyTestService::class)
class BeautyTestServiceV2Impl : BeautyTestService {
    companion object {
        const val TAG = "BeautyTestServiceV2Impl"
    }

    /**
     * Work is launched on Dispatchers.Unconfined, so a start or stop body begins running on the
     * caller's thread and only moves if it suspends. SupervisorJob keeps one failing job from
     * cancelling the scope or later launches.
     */
    private val mScope = CoroutineScope(Dispatchers.Unconfined + SupervisorJob())

    /**
     * Set by injectBeautyService and cleared by release. While null, holdOnComponentRender and
     * holdOnEmojiRender do nothing.
     */
    private var mBeautyComponentManager: SynchronizedComponentContext? = null

    private var liveBeautyConfig: ILiveBeautyConfig? = null

    var videoEffectService: IVideoEffectService? = null

    var coreEffectDataApi: EffectStateSource? = null

    /**
     * Flattened snapshot of every effect the state source exposes. getAllEffectList rebuilds it,
     * and findTarget searches it by id. Duplicates are kept, and the first match wins.
     */
    private val cacheEffectList: ArrayList<ServerEffect> by lazy {
        ArrayList<ServerEffect>()
    }

    /**
     * Single-effect renders created by innerStartBeautyTestRender, keyed by getRenderId. Only this
     * map is searched by getRenderApi, stopBeautyTestRender and the parameter setters.
     */
    private val renderMap: HashMap<String, IVideoEffectRender> by lazy {
        hashMapOf<String, IVideoEffectRender>()
    }
    /**
     * Last EffectInfo reported for each render id. setBeautyTestRenderFilterParam reads filter
     * indexes from it. Entries are removed together with their render.
     */
    private val effectInfoMap: HashMap<String, EffectInfo> by lazy {
        hashMapOf<String, EffectInfo>()
    }
    /**
     * Multi-effect renders created by innerStartBeautyTestRenderV2. These are released only by
     * clearAllRender, because the stop calls look only in renderMap.
     */
    private val multiRenderMap: HashMap<String, IMultiVideoEffectRender> by lazy {
        hashMapOf<String, IMultiVideoEffectRender>()
    }


    init {
        logInfo(TAG, "new BeautyTestServiceV2Impl")
    }

    /**
     * Returns the cached render for this id pair, or creates one and caches it. If
     * videoEffectService is null, the result is null and nothing is stored, so a later call after
     * injection will create the render.
     */
    private fun getOrCreateRenderApi(ovoId: Int, renderIndex: Int): IVideoEffectRender? {
        val renderId = getRenderId(ovoId, renderIndex)
        return (renderMap[renderId] ?: videoEffectService?.createEffectRender("NewAutoTest")
            ?.also {
                renderMap[renderId] = it
            })
    }

    /**
     * Same get-or-create rule as getOrCreateRenderApi, but for the multi-effect render map. The
     * created instance is reused for every later start with the same pair.
     */
    private fun getOrCreateMultiRenderApi(ovoId: Int, renderIndex: Int): IMultiVideoEffectRender? {
        val renderId = getRenderId(ovoId, renderIndex)
        return (multiRenderMap[renderId]
            ?: videoEffectService?.createMultiEffectRender("NewAutoMultiTest")
                ?.also {
                    multiRenderMap[renderId] = it
                })
    }


    /**
     * Builds the shared key for all three maps. For example, ovoId 1203 and renderIndex 0 give
     * "1203-0", so each index gets its own render for the same effect id.
     */
    fun getRenderId(ovoId: Int, renderIndex: Int): String {
        return "$ovoId-$renderIndex"
    }

    private fun getRenderApi(renderId: String): IVideoEffectRender? {
        logInfo(TAG, "getRenderApi: renderId$renderId")
        return renderMap[renderId]
    }

    /**
     * Drops the stored EffectInfo together with the render, so later parameter calls on this id
     * return early with a warning. The render is released only if one was present.
     */
    private fun destroyRenderApi(renderId: String): IVideoEffectRender? {
        logInfo(TAG, "destroyRenderApi: renderId$renderId")
        effectInfoMap.remove(renderId)
        return renderMap.remove(renderId)?.also {
            it.release()
        }
    }

    /**
     * 测试入口
     *
     * @param ovoId 以及配置表的唯一id
     * @param name debug
     * @param renderIndex 聚会以及多直播间的索引，同一个美颜id可以启动多个render
     *
     * @return 返回唯一id，用于关闭
     */
    override fun startBeautyTestByMultiRender(
        ovoId: Int,
        name: String,
        renderIndex: Int
    ): String {
        logInfo(TAG, "startBeautyTestByMultiRender: ovoId=$ovoId name=$name renderIndex=$renderIndex")
        // Passes null for both paramName and mixedValue, so this path never applies parameters
        // after loading.
        return innerStartBeautyTestRenderV2(ovoId, name, renderIndex, null,null)
    }

    /**
     * 测试入口
     *
     * @param ovoId 以及配置表的唯一id   美妆的那个id
     * @param name debug
     * @param renderIndex 聚会以及多直播间的索引，同一个美颜id可以启动多个render
     *
     * @return 返回唯一id，用于关闭
     */
    fun startBeautyTestRender(ovoId: Int, name: String, renderIndex: Int): String {
        logInfo(TAG, "startBeautyTestRender: ovoId=$ovoId name=$name renderIndex=$renderIndex")
        // Starts a render with no parameter adjustment. The returned id is usable with stop and
        // the setters once the asynchronous load has finished.
        return innerStartBeautyTestRender(ovoId, name, renderIndex,null, null)
    }

    /**
     * 测试入口
     *
     * @param ovoId 以及配置表的唯一id   美妆的那个id
     * @param name debug
     * @param renderIndex 聚会以及多直播间的索引，同一个美颜id可以启动多个render
     *
     * @return 返回唯一id，用于关闭
     */
    fun startBeautyTestRender(ovoId: Int, name: String, renderIndex: Int, mixedValue: Float): String {
        logInfo(TAG, "startBeautyTestRender: ovoId=$ovoId name=$name renderIndex=$renderIndex mixedValue=$mixedValue")
        // With paramName null, the value is applied through setMixedParam after the effect is
        // created.
        return innerStartBeautyTestRender(ovoId, name, renderIndex, null,mixedValue)
    }

    fun startBeautyTestRender(
        ovoId: Int,
        name: String,
        renderIndex: Int,
        paramName: String,
        mixedValue: Float
    ): String {
        logInfo(TAG, "startBeautyTestRender: ovoId=$ovoId name=$name" +
                " renderIndex=$renderIndex mixedValue=$mixedValue paramName=$paramName")
        // With both arguments given, the value is set on the filter parameter named paramName
        // instead of the overall mix.
        return innerStartBeautyTestRender(ovoId, name, renderIndex, paramName,mixedValue)
    }

    /**
     * Joins the items' simple strings with no separator and logs the result under the
     * getAllEffectList tag.
     */
    private fun printCacheEffectList() {
        var str = ""
        for (item in cacheEffectList) {
            str += item.toSimpleString()
        }
        logInfo(TAG, "getAllEffectList: cacheEffectList=$str")
    }

    /**
     * 获取能测试的美颜列表
     *
     * @return 返回美颜列表
     */
    fun getAllEffectList(): List<ServerEffect>? {
        // Clearing first means each call rebuilds the list from the current state values instead
        // of appending to it. The returned list is the live cache object itself, so it changes on
        // the next rebuild.
        cacheEffectList.clear()

        // These states hold flat effect lists and are copied in as they are. Any state whose value
        // is null is skipped.
        coreEffectDataApi?.getFilterFlow()?.value?.let {
            cacheEffectList.addAll(it)
        }
        coreEffectDataApi?.getBodyEffectFlow()?.value?.let {
            cacheEffectList.addAll(it)
        }
        coreEffectDataApi?.getStyleFlow()?.value?.let {
            cacheEffectList.addAll(it)
        }
        // These states hold groups, so each group's emoticonsList is flattened into the cache.
        coreEffectDataApi?.getGestureFlow()?.value?.let {
            for (item in it) {
                cacheEffectList.addAll(item.emoticonsList)
            }
        }
        coreEffectDataApi?.getNewBodyEffectFlow()?.value?.let {
            cacheEffectList.addAll(it)
        }
        coreEffectDataApi?.getBuffingFlow()?.value?.let {
            cacheEffectList.addAll(it)
        }
        coreEffectDataApi?.getAnimationFlow()?.value?.let {
            for (item in it) {
                cacheEffectList.addAll(item.emoticonsList)
            }
        }
        coreEffectDataApi?.getExpressFlow()?.value?.let {
            for (item in it) {
                cacheEffectList.addAll(item.emoticonsList)
            }
        }
        coreEffectDataApi?.getStickerFlow()?.value?.let {
            for (item in it) {
                cacheEffectList.addAll(item.emoticonsList)
            }
        }
        coreEffectDataApi?.getBeautyFlow()?.value?.let {
            for (item in it) {
                cacheEffectList.addAll(item.emoticonsList)
            }
        }
        coreEffectDataApi?.getEmojiFlow()?.value?.let {
            for (item in it) {
                cacheEffectList.addAll(item.emoticonsList)
            }
        }

        // If coreEffectDataApi is null, every block is skipped and an empty list is returned and
        // logged.
        printCacheEffectList()
        return cacheEffectList
    }

    /**
     * 停止测试渲染效果
     *
     * @param ovoId 以及配置表的唯一id   美妆的那个id
     * @param renderIndex 聚会以及多直播间的索引，同一个美颜id可以启动多个render
     */
    fun stopBeautyTestRender(ovoId: Int, renderIndex: Int) {
        logInfo(TAG, "stopBeautyTestRender: ovoId=$ovoId renderIndex=$renderIndex")
        // Converts the pair to the same key the start calls returned. For example, 1203 and 0 give
        // "1203-0".
        val renderId = getRenderId(ovoId, renderIndex)
        stopBeautyTestRender(renderId)
    }

    /**
     * 停止测试渲染效果
     */
    fun stopBeautyTestRender(renderId: String) {
        // Runs in the scope like the start calls. Because the dispatcher is Unconfined and the
        // body does not suspend, this normally finishes before the call returns.
        mScope.launch {
            getRenderApi(renderId)?.let {
                logInfo(TAG, "stopBeautyTestRender: renderId$renderId")
                destroyRenderApi(renderId)
            } ?: run {
                logWarn(TAG, "stopBeautyTestRender: renderId$renderId, ignore by id not exist")
            }
        }
    }

    /**
     * 清除所有效果的渲染
     */
    override fun clearAllRender() {
        logInfo(TAG, "clearAllRender: renderMap$renderMap")
        // Releases every render in both maps before clearing them, so none stays attached to the
        // video effect service.
        for ((_, renderApi) in renderMap) {
            renderApi.release()
        }
        renderMap.clear()

        for ((_, _renderApi) in multiRenderMap) {
            _renderApi.release()
        }
        multiRenderMap.clear()
        effectInfoMap.clear()

        //释放所有render, 测试完成后恢复美颜和贴纸
        holdOnComponentRender(false)
    }

    private fun innerStartBeautyTestRenderV2(ovoId: Int,name: String,
                                             renderIndex: Int, paramName: String?,mixedValue: Float?) : String {
        // The id is computed and returned right away, before the launched work runs. A caller
        // therefore gets a key even when loading later fails and no render is created.
        val renderId = getRenderId(ovoId, renderIndex)
        mScope.launch {
            fun findTarget(id: Int) : ServerEffect? {
                for (effect in cacheEffectList) {
                    if (effect.id == id) return effect
                }
                return null
            }

            logInfo(TAG, "innerStartBeautyTestRenderV2: ovoId=$ovoId name=$name")
            // The cache is only filled when it is empty. Effects that arrive in the state source
            // after the first fill stay invisible until getAllEffectList is called again.
            if (cacheEffectList.isEmpty()) {
                getAllEffectList()
            }
            val fileDownloadProvider = liveBeautyConfig?.fileDownloadProvider
            val videoEffectApi = videoEffectService
            // Both the download provider and the effect service are required to fetch and load
            // effect files. Without them, nothing is created.
            if (fileDownloadProvider == null || videoEffectApi == null) {
                logWarn(TAG, "innerStartBeautyTestRenderV2: ignore, fileDownloadProvider:$fileDownloadProvider," +
                        " videoEffectApi:$videoEffectApi"
                )
                return@launch
            }

            val coreEffectDataImpl = coreEffectDataApi
            if (coreEffectDataImpl == null) {
                logWarn(TAG, "innerStartBeautyTestRenderV2: ignore, coreEffectDataApi null")
                return@launch
            }

            findTarget(ovoId)?.let {
                // The matched effect is converted, and its configuration files are loaded as
                // possibly several effects under the special-effect cache type. A null list means
                // loading failed.
                val serverEffect = EffectConverter.convert(it)
                val effectList = LoadEffectUtils.loadMultipleEffectConfigFile(
                    EffectCacheType.SPECIAL_EFFECT_CACHE,
                    serverEffect, videoEffectApi, fileDownloadProvider
                )
                if (effectList == null) {
                    logWarn(TAG, "innerStartBeautyTestRenderV2: ignore, id not exist")
                    return@launch
                }
                val videoEffectRenderApi = getOrCreateMultiRenderApi(ovoId, renderIndex)
                // Render parameters are set once on the render, and then each loaded effect is
                // added with the same index.
                videoEffectRenderApi?.setRenderParams(RenderParams(renderIndex, true))
                effectList.forEach { effect ->
                    videoEffectRenderApi?.addEffect(effect, RenderParams(renderIndex, true), object : EffectResultHandler() {
                        override fun onResult(result: Any?) {
                            val effectInfo = result as EffectInfo?
                            effectInfo?.let {
                                // Every effect's callback writes to the same key, so the map ends
                                // up holding the EffectInfo of whichever callback reports last.
                                effectInfoMap[renderId] = it
                            }
                            logInfo(TAG, "innerStartBeautyTestRenderV2 createEffect: onResult effectInfo$effectInfo")
                        }
                    })
                }

            } ?: run {
                logWarn(TAG, "innerStartBeautyTestRenderV2: ignore, id not exist")
            }
        }
        return renderId
    }

    private fun innerStartBeautyTestRender(ovoId: Int,name: String,
                                           renderIndex: Int, paramName: String?,mixedValue: Float?) : String {
        val renderId = getRenderId(ovoId, renderIndex)
        mScope.launch {
            fun findTarget(id: Int) : ServerEffect? {
                for (effect in cacheEffectList) {
                    if (effect.id == id) return effect
                }
                return null
            }

            logInfo(TAG, "innerStartBeautyTestRender: ovoId=$ovoId name=$name")
            if (cacheEffectList.isEmpty()) {
                getAllEffectList()
            }
            val fileDownloadProvider = liveBeautyConfig?.fileDownloadProvider
            val videoEffectApi = videoEffectService
            if (fileDownloadProvider == null || videoEffectApi == null) {
                logWarn(TAG, "innerStartBeautyTestRender: ignore, fileDownloadProvider:$fileDownloadProvider," +
                            " videoEffectApi:$videoEffectApi"
                )
                return@launch
            }

            val coreEffectDataImpl = coreEffectDataApi
            if (coreEffectDataImpl == null) {
                logWarn(TAG, "innerStartBeautyTestRender: ignore, coreEffectDataApi null")
                return@launch
            }

            // The face-effect loader resolves the effect to a local file path, using the core
            // state source and the configured beauty mode. A null path means loading failed.
            findTarget(ovoId)?.let {
                val filePath = LoadFaceEffectExt.loadFaceEffectFile(
                    it, videoEffectApi,
                    coreEffectDataImpl, liveBeautyConfig!!.beautyMode, fileDownloadProvider
                )
                // A render is only created or looked up when there is a file to load, so a failed
                // load leaves no empty render in renderMap.
                val videoEffectRenderApi = if (filePath != null) getOrCreateRenderApi(ovoId, renderIndex) else null
                videoEffectRenderApi?.setRenderParams(RenderParams(renderIndex, true))
                if (filePath != null && videoEffectRenderApi != null) {
                    videoEffectRenderApi.createEffect(filePath, object : EffectResultHandler() {
                        override fun onResult(result: Any?) {
                            val effectInfo = result as EffectInfo?
                            if (effectInfo != null) {
                                effectInfoMap[renderId] = effectInfo
                            }
                            logInfo(TAG, "innerStartBeautyTestRender createEffect: onResult effectInfo$effectInfo")

                            // Parameters are applied inside the creation callback because
                            // setBeautyTestRenderFilterParam needs the EffectInfo stored just
                            // above. Calling it earlier would find no entry and return.
                            if (mixedValue != null) {
                                if (paramName != null) {
                                    //设置实验参数
                                    logInfo(TAG, "innerStartBeautyTestRender setBeautyTestRenderFilterParam " +
                                            "paramName=$paramName mixedValue$mixedValue")
                                    setBeautyTestRenderFilterParam(renderId, paramName, mixedValue)
                                } else {
                                    //设置实验参数
                                    logInfo(TAG, "innerStartBeautyTestRender setBeautyTestRenderMixedParam mixedValue$mixedValue")
                                    setBeautyTestRenderMixedParam(renderId, mixedValue)
                                }
                            }
                        }
                    })
                }else{
                    logWarn(TAG, "innerStartBeautyTestRender: ignore, 资源加载出错~")
                }
            } ?: run {
                logWarn(TAG, "innerStartBeautyTestRender: ignore, id not exist")
            }
        }
        return renderId
    }

    /**
     * 设置实验参数
     * @param renderId renderId
     * @param paramName 参数名
     * @param value 参数值
     */
    fun setBeautyTestRenderFilterParam(renderId: String, paramName: String, value: Float) {
        logInfo(TAG, "setBeautyTestRenderFilterParam: paramName=$paramName" +
                    " value=$value renderId=$renderId")
        // Filter indexes come from the EffectInfo captured when the effect was created. Before
        // that callback runs, or after a stop, this call only logs.
        val effectInfo = effectInfoMap[renderId]
        if (effectInfo == null) {
            logWarn(TAG, "setBeautyTestRenderFilterParam: renderId$renderId, ignore by effectInfo not exist")
            return
        }
        //设置实验参数
        effectInfo.filterList.forEach { item ->
            item.filterParams.forEach { paramInfo -> logInfo(TAG, "//paramInfo:$paramInfo") }
            // Each filter is searched for the first parameter with this name and set at that
            // filter's index. If several filters share the name, all of them receive the value.
            item.filterParams.find { it.name == paramName }?.let { paramInfo ->
                val filterIndex = paramInfo.filterIndex
                logInfo(
                    TAG,
                    "[setFilterParams] set filter params  ,filterIndex=$filterIndex,value =$paramInfo"
                )
                // Only renders in renderMap are found here, so multi-effect renders started
                // through startBeautyTestByMultiRender are not reached.
                getRenderApi(renderId)?.setFilterParam(
                    filterIndex,
                    paramInfo.name,
                    value,
                    object : EffectCallbackHolder() {
                        override fun onResult(result: Any?) {
                            (result as Boolean?).let { onResult ->
                                logInfo(
                                    TAG, "setBeautyTestRenderFilterParam " +
                                            "onResult: paramName=$paramName " +
                                            "value=$value renderId=$renderId onResult=$onResult"
                                )
                            }
                        }
                    }) ?: run {
                    logWarn(
                        TAG,
                        "setBeautyTestRenderFilterParam: renderId$renderId, ignore by renderApi not exist"
                    )
                }
            }
        }
    }

    /**
     * 设置某个美颜id的整体强度
     * @param renderId renderId
     */
    fun setBeautyTestRenderMixedParam(renderId: String, mixedValue: Float) {
        logInfo(TAG, "setBeautyTestRenderMixedParam: mixedValue=$mixedValue renderId=$renderId")
        // Sets the overall strength of the whole render rather than a single filter parameter.
        // Like the filter setter, it works only for ids in renderMap.
        getRenderApi(renderId)?.let {
            it.setMixedParam(mixedValue, object : EffectCallbackHolder() {
                override fun onResult(result: Any?) {
                    val onResult = result as Boolean?
                    logInfo(TAG, "setFaceEffectMixedParam onResult: mixedValue=$mixedValue onResult=$onResult")
                }
            })
        } ?: run {
            logWarn(TAG, "setBeautyTestRenderMixedParam: renderId$renderId, ignore by renderApi not exist")
        }
    }

    /**
     * Must run before any start call, since the start calls read videoEffectService,
     * coreEffectDataApi and liveBeautyConfig when their launched work runs. A later call replaces
     * all four references.
     */
    override fun injectBeautyService(
        beautyComponentManager: SynchronizedComponentContext,
        coreEffectDataApi: EffectStateSource,
        videoEffectService: IVideoEffectService,
        liveBeautyConfig: ILiveBeautyConfig
    ) {
        logInfo(
            TAG,
            "[injectBeautyService] " +
                    "beautyComponentManager:${beautyComponentManager.hashCode()}, " +
                    "coreEffectDataApi:${coreEffectDataApi.hashCode()}, " +
                    "videoEffectService:${videoEffectService.hashCode()}, " +
                    "liveBeautyConfig:${liveBeautyConfig.hashCode()}"
        )
        this.videoEffectService = videoEffectService
        this.coreEffectDataApi = coreEffectDataApi
        this.liveBeautyConfig = liveBeautyConfig
        this.mBeautyComponentManager = beautyComponentManager
    }

    /**
     * Drops the injected references and empties the caches. After this, start calls log and return
     * until injectBeautyService runs again.
     */
    override fun release() {
        logInfo(TAG, "[release]")
        videoEffectService = null
        coreEffectDataApi = null
        mBeautyComponentManager = null
        cacheEffectList.clear()
        for ((_, renderApi) in renderMap) {
            renderApi.release()
        }
        renderMap.clear()
        for ((_, multiRenderApi) in multiRenderMap) {
            multiRenderApi.release()
        }
        multiRenderMap.clear()
        effectInfoMap.clear()
    }

    /**
     * Forwards the same flag to the beauty, effect, gesture and sticker component APIs. Any
     * component that is not registered is skipped.
     */
    override fun holdOnComponentRender(holdOn: Boolean) {
        logInfo(TAG, "holdOnComponentRender: holdOn=$holdOn")
        mBeautyComponentManager?.getComponentApi(IBeautyComponentApi::class.java)?.holdOnComponentAllRender(holdOn)
        mBeautyComponentManager?.getComponentApi(IEffectComponentApi::class.java)?.holdOnRender(holdOn)
        mBeautyComponentManager?.getComponentApi(IGestureComponentApi::class.java)?.holdOnRender(holdOn)
        mBeautyComponentManager?.getComponentApi(IStickerComponentApi::class.java)?.holdOnRender(holdOn)
    }

    /**
     * Only the effect component is paused or resumed here. Beauty, gesture and sticker rendering
     * are left as they are.
     */
    override fun holdOnEmojiRender(holdOn: Boolean) {
        logInfo(TAG, "holdOnEmojiRender: holdOn=$holdOn")
        mBeautyComponentManager?.getComponentApi(IEffectComponentApi::class.java)?.holdOnRender(holdOn)
    }
}
