/*
 * On construction, reads two shared-preference flags: a global one for all components and a
 * gesture-specific one. Only when both are unset does it launch categoryCache on its own IO scope.
 * mappingCache holds the effectId-to-file-location lookups. finishStatus tracks completion per
 * effect type, with the gesture type starting as unfinished.
 */
package tv.athena.live.beauty.component.gesture.cache

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.BeautyManager
import tv.athena.live.beauty.core.api.bean.EffectType
import unnamed.LogUtil
import unnamed.mSharedPreferences

/**
 * 旧版本文件缓存兼容情况下的数据查询加速
 */
class GestureOvoEffectCacheMappingManage(val context: BeautyManager) {

    /**
     * Keeps the manager scope's context elements, with its own SupervisorJob as a child of that
     * scope's Job, and runs on Dispatchers.IO, so one failed child does not cancel its siblings.
     */
    private val scope =
            CoroutineScope(context.scope.coroutineContext + Dispatchers.IO + SupervisorJob(context.scope.coroutineContext[Job]))

    /**
     * 存放effectId到文件位置的映射关系
     */
    private val mappingCache: ConcurrentHashMap<Any, Any> = ConcurrentHashMap()

    /**
     * Joins the global key and the gesture suffix, giving
     * "sp_key_beauty_file_cache_categorize_finish_component_GESTURE", so each component records
     * its own completion.
     */
    private val finishKey = "$KEY_SP_BEAUTY_CACHE_MAPPING_FINISH$KEY_SP_BEAUTY_CACHE_MAPPING_FINISH_GESTURE"

    /**
     *     组件和effect type维度分别做完成情况
     */
    private val finishStatus : ConcurrentHashMap<Any, Boolean> = ConcurrentHashMap<Any, Boolean>().apply {
        // Starts as unfinished, so gesture effects count as not yet categorized until something
        // sets this entry.
        put(EffectType.GestureEffect, false)
    }



    init {
        // The global flag is checked first. When it is true, the per-component flag is never read
        // and no work is launched.
        val isCacheMappingFinish = mSharedPreferences.getBoolean(KEY_SP_BEAUTY_CACHE_MAPPING_FINISH, false)
        LogUtil.logFlag("[init] all isCacheMappingFinish:", TAG, isCacheMappingFinish)
        if (!isCacheMappingFinish) {
            val isComponentFinish = mSharedPreferences.getBoolean(finishKey, false)
            LogUtil.logFlag("[init] beauty component isCacheMappingFinish:", TAG, isComponentFinish)
            // Example: global false and gesture key false starts categoryCache; gesture key true
            // skips it.
            if (!isComponentFinish) {
                scope.launch {
                    categoryCache()
                }
            }
        }
    }

    /**
     * Like CacheMappingManager.categoryCache, the remote lookup that records id -> category is not
     * part of this build, so nothing is mapped and the finish flag stays unset.
     */
    private fun categoryCache() {
        LogUtil.logFlag("[categoryCache] mapped:", TAG, false)
    }

    companion object {
        private const val TAG = "GestureOvoEffectCacheMappingManage"
        private const val KEY_SP_BEAUTY_CACHE_MAPPING_FINISH = "sp_key_beauty_file_cache_categorize_finish"
        private const val KEY_SP_BEAUTY_CACHE_MAPPING_FINISH_GESTURE = "_component_GESTURE"
    }
}
