/*
 * Starts a one-time background migration that categorizes cached sticker effect files, then
 * reports how long it took. Construction reads two preference flags, a global one and a
 * sticker-specific one, and launches work on an IO-backed scope only when both are false. The
 * Boolean returned by categoryCache decides whether the elapsed time is sent to the owner's
 * statistics reporter.
 */
package tv.athena.live.beauty.component.sticker.cache

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.BeautyEffectKey
import unnamed.BeautyManager
import tv.athena.live.beauty.core.api.bean.EffectType
import unnamed.LogUtil
import unnamed.SharedPrefsUtils

class StickerCacheMappingManager(private val owner: BeautyManager) {
    /**
     * The added SupervisorJob is a child of the Job from the owner's context, so cancelling the
     * owner's scope also cancels this one, and Dispatchers.IO replaces its dispatcher.
     */
    private val scope = CoroutineScope(owner.scope.coroutineContext + Dispatchers.IO + SupervisorJob(owner.scope.coroutineContext[Job]))

    private val pendingMappings = ConcurrentHashMap<BeautyEffectKey, Any>()

    private val categoryStatus = ConcurrentHashMap<EffectType, Boolean>().apply {
        put(EffectType.StickerEffect, false)
    }

    // Sticker组件迁移完成标志
    private val finishKeyComponent = "sp_key_beauty_file_cache_categorize_finish_component_STICKER"

    init {
        val isCacheMappingFinish = SharedPrefsUtils.getDefaultPreferences().getBoolean("sp_key_beauty_file_cache_categorize_finish", false)
        LogUtil.logBoolean("[init] all isCacheMappingFinish:", TAG, isCacheMappingFinish)
        if (!isCacheMappingFinish) {
            val isComponentCacheMappingFinish = SharedPrefsUtils.getDefaultPreferences().getBoolean(finishKeyComponent, false)
            LogUtil.logBoolean("[init] beauty component isCacheMappingFinish:", TAG, isComponentCacheMappingFinish)
            if (!isComponentCacheMappingFinish) {
                scope.launch {
                    val startTime = System.currentTimeMillis()
                    val stickerResult = categoryCache(EffectType.StickerEffect)
                    if (stickerResult) {
                        val endTime = System.currentTimeMillis()
                        LogUtil.logBoolean("[init] sticker migrate finish, cost=${endTime - startTime}ms:", TAG, true)
                    }
                }
            }
        }
    }

    /**
     * Like CacheMappingManager.categoryCache, the remote lookup that records id -> category is not
     * part of this build, so nothing is mapped: returns false and the finish flag stays unset.
     */
    private fun categoryCache(type: EffectType): Boolean {
        LogUtil.logBoolean("[categoryCache] $type mapped:", TAG, false)
        return false
    }

    companion object {
        private const val TAG = "StickerOvoEffectCacheMappingManage"
    }
}
