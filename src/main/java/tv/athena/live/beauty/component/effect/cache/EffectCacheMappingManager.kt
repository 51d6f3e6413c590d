/*
 * Decides at construction whether the effect component's cached files still need to be
 * categorized. It reads a global flag and a component flag from default shared preferences, and
 * starts the load on an IO scope only when both are false. The scope copies the component scope's
 * context, and the added SupervisorJob is a child of its Job, so cancelling the component scope
 * also cancels this one.
 */
package tv.athena.live.beauty.component.effect.cache

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import unnamed.BeautyManager
import unnamed.EffectType3
import unnamed.LogUtil
import unnamed.SharedPrefsUtils

class EffectCacheMappingManager(private val componentContext: BeautyManager) {
    private val scope = CoroutineScope(componentContext.scope.coroutineContext + Dispatchers.IO + SupervisorJob(componentContext.scope.coroutineContext[Job]))
    private val categoryCache = ConcurrentHashMap<Any, Any>()

    /**
     * Tracks completion per category and starts with the EFFECT key marked as not finished.
     */
    private val finishedStates = ConcurrentHashMap<Any, Boolean>().apply {
        put(EffectType3.SpecialEffectKind, false)
    }
    /**
     * Holds the same key that init reads as the component-level flag.
     */
    private val finishKey = "sp_key_beauty_file_cache_categorize_finish_component_EFFECT"

    init {
        val allFinished = SharedPrefsUtils.getDefaultPreferences()
            .getBoolean("sp_key_beauty_file_cache_categorize_finish", false)
        LogUtil.logBoolean("[init] all isCacheMappingFinish:", TAG, allFinished)

        // The global flag wins and the component flag is read only when it is false. For example,
        // global false and component false launches the load, global false and component true does
        // nothing, and global true skips both.
        if (!allFinished) {
            val componentFinished = SharedPrefsUtils.getDefaultPreferences()
                .getBoolean("sp_key_beauty_file_cache_categorize_finish_component_EFFECT", false)
            LogUtil.logBoolean("[init] beauty component isCacheMappingFinish:", TAG, componentFinished)
            if (!componentFinished) {
                scope.launch {
                    loadCategoryCache()
                }
            }

        }
    }

    /**
     * Like CacheMappingManager.categoryCache, the remote lookup that records id -> category is not
     * part of this build, so nothing is mapped and the finish flag stays unset.
     */
    private fun loadCategoryCache() {
        LogUtil.logBoolean("[loadCategoryCache] mapped:", TAG, false)
    }

    companion object {
        private const val TAG = "EffectOvoEffectCacheMappingManage"
    }
}
