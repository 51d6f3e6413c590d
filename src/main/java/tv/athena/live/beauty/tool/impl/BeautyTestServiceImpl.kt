/*
 * Runs test rendering of server effects, one render per effect id. Once injectBeautyService has
 * supplied its dependencies, startEffectRender fills the effect-group cache from three state
 * sources and finds the effect by id. It then loads that effect's config files and attaches the
 * loaded effects to the render that renderMap holds for the id. stopEffectRender releases that
 * render and removes it. release drops the injected references and empties both caches.
 */
package tv.athena.live.beauty.tool.impl

import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.athena.annotation.ServiceRegister
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import unnamed.BeautyLog
import unnamed.BeautyService
import unnamed.CacheDir
import unnamed.EffectConverter
import unnamed.LogUtil
import unnamed.StateProvider
import unnamed.SynchronizedComponentContext

@Keep
@ServiceRegister(serviceInterface = BeautyService::class)
class BeautyTestServiceImpl : BeautyService {

    //VideoEffectService
    private var videoEffectService: IVideoEffectService? = null

    private var coreEffectDataApi: StateProvider? = null

    private var mBeautyComponentManager: SynchronizedComponentContext? = null

    private var liveBeautyConfig: ILiveBeautyConfig? = null

    /**
     * Unconfined runs each launched block on the calling thread until its first suspension, and
     * SupervisorJob stops one failed launch from cancelling the others.
     */
    private val mScope = CoroutineScope(Dispatchers.Unconfined + SupervisorJob())

    /**
     * Rebuilt only by getAllEffect. startEffectRender refills it only while it is empty, so a
     * later change in the state sources is not seen until the cache is cleared.
     */
    private val cacheEffectGroup: ArrayList<EffectGroup> by lazy { ArrayList<EffectGroup>() }

    /**
     * The key is the effect id as a decimal string, so id 12 is stored under "12".
     */
    private val renderMap: HashMap<String, IMultiVideoEffectRender> by lazy { HashMap<String, IMultiVideoEffectRender>() }

    init {
        BeautyLog.logInfo(TAG, "new BeautyTestServiceImpl")
    }

    companion object {
        const val TAG = "BeautyTestServiceImpl"
    }

    /**
     * Releases the removed render before returning it, and returns null when the id has no render.
     */
    private fun destroyRenderApi(effectId: Int): IMultiVideoEffectRender? {
        return renderMap.remove(effectId.toString())?.also {
            it.release()
        }
    }

    /**
     * Creates a render only on the first request for an id. The non-null assertion throws when
     * videoEffectService is null, so injectBeautyService must have run and release must not have
     * run since.
     */
    internal fun getOrCreateRenderApi(effectId: Int): IMultiVideoEffectRender {
        return renderMap.getOrPut(
            effectId.toString(),
            defaultValue = {
                videoEffectService?.createMultiEffectRender("AutoTest")!!
            })
    }

    private fun getRenderApi(effectId: Int): IMultiVideoEffectRender? {
        return renderMap[effectId.toString()]
    }

    fun clearAllRender() {
        renderMap.values.forEach {
            it.release()
        }
        renderMap.clear()
    }

    /**
     * Clears the cache, then appends the visible, filter and error groups in that order. A missing
     * provider or a null value adds nothing, so the result can be empty but is never null. It
     * returns the cache list itself, so a later rebuild changes what callers hold.
     */
    fun getAllEffect(): List<EffectGroup>? {
        cacheEffectGroup.clear()

        coreEffectDataApi?.getVisibleState()?.value?.run {
            cacheEffectGroup.addAll(this)
        }
        coreEffectDataApi?.getFilterState()?.value?.run {
            cacheEffectGroup.addAll(this)
        }
        coreEffectDataApi?.getErrorState()?.value?.run {
            cacheEffectGroup.addAll(this)
        }
        return cacheEffectGroup
    }

    /**
     * Passes the flag on only when the context yields a beauty component, and otherwise does
     * nothing.
     */
    fun holdOnComponentRender(holdOn: Boolean) {
        LogUtil.logWithFlag("holdOnComponentRender: holdOn", TAG, holdOn)
        val beautyComponentApi = mBeautyComponentManager?.getComponent(IBeautyComponentApi::class.java)
        (beautyComponentApi as IBeautyComponentApi?)?.let {
            it.holdOnComponentAllRender(holdOn)
        }
    }

    /**
     * Stores the four dependencies that startEffectRender and getOrCreateRenderApi read.
     */
    override fun injectBeautyService(
        beautyComponentManager: SynchronizedComponentContext,
        coreEffectDataApi: StateProvider,
        videoEffectService: IVideoEffectService,
        liveBeautyConfig: ILiveBeautyConfig
    ) {
        BeautyLog.logInfo(
            TAG,
            "[injectBeautyService] beautyComponentManager:${beautyComponentManager.hashCode()}, " +
                    "coreEffectDataApi:${coreEffectDataApi.hashCode()}, " +
                    "videoEffectService:${videoEffectService.hashCode()}, " +
                    "liveBeautyConfig:${liveBeautyConfig.hashCode()}"
        )
        this.videoEffectService = videoEffectService
        this.coreEffectDataApi = coreEffectDataApi
        this.liveBeautyConfig = liveBeautyConfig
        mBeautyComponentManager = beautyComponentManager
    }

    fun isBeautyServiceReady(): Boolean {
        return true
    }

    override fun release() {
        BeautyLog.logInfo(TAG, "[release]")
        // With the service reference cleared, later start calls log a warning and return before
        // any render is created.
        videoEffectService = null
        coreEffectDataApi = null
        mBeautyComponentManager = null
        cacheEffectGroup.clear()
        clearAllRender()
    }

    fun startEffectRender(effectId: Int) {
        mScope.launch {
            BeautyLog.logInfo(TAG, "startEffectRender: effectId=$effectId")

            // The cache fills on the first start or after release has emptied it.
            if (cacheEffectGroup.isEmpty()) {
                getAllEffect()
            }
            val fileDownloadProvider = liveBeautyConfig?.fileDownloadProvider
            val apiService = videoEffectService

            // Both are needed to download and load the effect files, so the method logs and stops
            // when either is missing.
            if (fileDownloadProvider == null || apiService == null) {
                BeautyLog.logWarn(
                    TAG,
                    "startEffectRender: ignore, fileDownloadProvider:$fileDownloadProvider, videoEffectApi:$apiService"
                )
                return@launch
            }

            findTarget(effectId)?.let {
                // Converts the cached effect into the pack form that the loader takes.
                val transData = EffectConverter.toEffectPack(it)
                // A null result means the config files could not be loaded, and the method logs
                // the warning below.
                LoadEffectUtils.loadMultipleEffectConfigFile(
                    CacheDir.SpecialEffectCache,
                    transData,
                    apiService,
                    fileDownloadProvider
                )?.let { effects ->
                    getOrCreateRenderApi(effectId).run {
                        // Every loaded effect goes onto the same render for this id, so starting
                        // the same id again attaches to the existing render.
                        effects.forEach {
                            attachEffect(it)
                        }
                    }
                } ?: run {
                    BeautyLog.logWarn(
                        TAG,
                        "startEffectRender: ignore, 资源加载出错~"
                    )
                }
                return@launch
            }?: run {
                // Reached only when no cached group holds an effect with this id.
                BeautyLog.logWarn(
                    TAG, "startEffectRender: ignore, id not exist"
                )
                return@launch
            }
        }
    }

    // Returns the first cached effect whose id matches, searching group by group
    private fun findTarget(id: Int) : ServerEffect? {
        cacheEffectGroup.forEach { group ->
            group.emoticonsList.forEach {
                if (it.id == id) {
                    // forEach is inline, so this return leaves findTarget directly, and the first
                    // match in group order wins.
                    return it
                }
            }
        }
        return null
    }

    fun stopEffectRender(effectId: Int) {
        mScope.launch {
            // getRenderApi only checks that a render exists, and destroyRenderApi then removes and
            // releases it. An unknown id only logs a warning.
            getRenderApi(effectId)?.also {
                BeautyLog.logInfo(TAG, "stopEffectRender: effectId${effectId}")

                destroyRenderApi(effectId)
            } ?: run {
                BeautyLog.logWarn(
                    TAG,
                    "stopEffectRender: effectId${effectId}, ignore by id not exist"
                )
            }
        }
    }

}
