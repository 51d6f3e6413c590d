/*
 * Works out which beauty effect resources a history item needs and runs state checks and downloads
 * through helper blocks on the default dispatcher. At construction it caches the state provider,
 * video effect service and download provider from the manager's store. Which server effect and
 * effect list count as current depends on the beauty mode and on the new-beauty switch flow taken
 * from the inner beauty component: the intelligent-shape pair's render effect (selected flow) and
 * the new-beauty or the classic simple face list. collectDownloadTasks then turns a server effect
 * into keys for the files that fail validation.
 */
package tv.athena.live.beauty.component.ui.newui.effect.cache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.bean.NamePolicy
import tv.athena.live.beauty.core.bean.PackSource
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import unnamed.BeautyEffectKey
import unnamed.BeautyManager
import unnamed.CacheDir
import unnamed.EffectConverter
import unnamed.EffectPaths
import unnamed.StateProvider
import unnamed.logInfo

class BeautyHistoryItemResourceManager (private val component: BeautyManager){
    private val resourceState:StateProvider
    private val videoEffectService:IVideoEffectService
    private  val fileDownloadProvider:IFileDownloadProvider?
    init {
        val store = component.store
        resourceState = store.coreData
        videoEffectService = store.videoEffectService
        fileDownloadProvider = store.liveBeautyConfig.fileDownloadProvider
    }


    /**
     * The download keys still missing for the current beauty effect whose id is [key] (the
     * intelligent effect first, then the current face effect list); empty when no such effect is
     * current or all its files are valid. Beauty effects live in the style-up cache.
     */
    public suspend fun checkResourceState(key: String): ArrayList<BeautyEffectKey> = withContext(Dispatchers.Default){
        val effect = getCurrentServerEffect()?.takeIf { it.id.toString() == key }
            ?: getCurrentEffectList().filterIsInstance<ServerEffect>().firstOrNull { it.id.toString() == key }
        if (effect == null) {
            logInfo("BeautyHistoryItemResourceManager", "checkResourceState: no current effect $key")
            ArrayList()
        } else {
            collectDownloadTasks(this@BeautyHistoryItemResourceManager, effect, true)
        }
    }

    /**
     * Downloads and loads every listed resource through LoadEffectUtils; true only when all of
     * them load (false at once without a download provider).
     */
    public suspend fun downloadResource(beautyEffectList:List<BeautyEffectKey>): Boolean = withContext(Dispatchers.Default){
        val provider = fileDownloadProvider ?: return@withContext false
        beautyEffectList.map { key ->
            LoadEffectUtils.loadEffectConfigFile(key.cacheType, key.pack, videoEffectService, provider) != null
        }.all { it }
    }


    /**
     * In Default mode the first value of statusState is returned regardless of the switch;
     * otherwise it is returned only when the switch flow exists and is true, and null when the
     * component is absent or the switch is off.
     */
    fun getCurrentServerEffect():ServerEffect?{
        if (component.config.beautyMode == BeautyMode.Default) {
            return resourceState.getSelectedFlow().value?.first
        }else {
            if (getIntelligentSwitchFlow()?.value == true)
                return resourceState.getSelectedFlow().value?.first
            else
                logInfo("BeautyHistoryItemResourceManager","curIntelligentEffect return null ${getIntelligentSwitchFlow()?.value}")
        }
        return null
    }

    fun getCurrentEffectList():List<*>{
        val switchFlow = getIntelligentSwitchFlow()
        // A missing component counts as the switch being off, which falls back to titleState.
        return if (switchFlow != null && switchFlow.value){
            resourceState.getNewBodyEffectFlow().value.orEmpty()
        }else {
            logInfo("BeautyHistoryItemResourceManager","curIntelligentEffect return old ${getIntelligentSwitchFlow()?.value}")
            resourceState.getBodyEffectFlow().value.orEmpty()
        }
    }

    private fun getIntelligentSwitchFlow(): StateFlow<Boolean>? {
        val disposable =
            component.componentManager.getComponentApi(IInnerBeautyComponentApi::class.java)
        (disposable as IInnerBeautyComponentApi?)?.let {
            return it.switchNewBeautyStateFlow
        }
        return null
    }

    companion object {
        /**
         * 获取 收集下载任务
         */
        fun collectDownloadTasks(
            resourceManager:BeautyHistoryItemResourceManager,
            item:ServerEffect,//缓存素材
            isStyleUp:Boolean//是否 美容， 滤镜
        ): ArrayList<BeautyEffectKey>{
            var beautyEffectKeys = ArrayList<BeautyEffectKey>()
            //基础特效
            val key = if (isStyleUp) {
                CacheDir.StyleUpCache
            } else {
                CacheDir.FilterCache
            }

            val mainPack = EffectConverter.toEffectPack(item)
            val mainValid = EffectPaths.isResourceValid(key,mainPack.effectId,mainPack.policyName,mainPack.md5,
                mainPack.effect.useType)
            if (!mainValid){
                beautyEffectKeys.add( BeautyEffectKey(key, mainPack ))
            }
            // secondaryValid starts true so that, when no secondary resource applies, the log
            // reports it as valid.
            var secondaryValid = true
            //美容升级
            if (isStyleUp && item.filterType == "1" && item.url2 != null && item.md52 != null) {
                val secondaryPack = EffectConverter.toEffectPack(item, PackSource.SECONDARY, NamePolicy.KEEP)
                secondaryValid = EffectPaths.isResourceValid(CacheDir.StyleUpCache,secondaryPack.effectId,secondaryPack.policyName,secondaryPack.md5,
                    secondaryPack.effect.useType)
                if (!secondaryValid){
                    beautyEffectKeys.add( BeautyEffectKey(CacheDir.StyleUpCache, secondaryPack ))
                }

            }
            logInfo("BeautyHistoryItemResourceManager","hasServerEffectDownload d1:$mainValid,d2$secondaryValid,ret size:${beautyEffectKeys.size}")
            return beautyEffectKeys
        }
    }

}
