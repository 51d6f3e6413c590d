/*
 * Records which cache directory each remote effect id belongs to and persists that table once per
 * effect type. cacheMapToCategory fills an in-memory map. Each saveCacheMappingStatus call marks
 * one EffectType as done, copies the whole map into appEnv.store.getUserConfigJson() and writes its
 * string form to SharedPreferences. When every tracked type is done, a finish flag is stored so
 * that later instances skip mapping in init, and the private scope is cancelled.
 */
package tv.athena.live.beauty.component.beauty.cache

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.ServerEffect

import unnamed.BeautyLog
import unnamed.BeautyOvoEffectCacheDir
import unnamed.BeautyOvoEffectManage
import tv.athena.live.beauty.core.api.bean.EffectType
import unnamed.SharedPrefsUtils

/**
 * The added SupervisorJob is a child of the Job from appEnv.scope, so cancelling this scope leaves
 * appEnv.scope running, while cancelling appEnv.scope also cancels this scope.
 */
class CacheMappingManager(private val appEnv: BeautyOvoEffectManage) {
    // 一次性任务使用子作用域，完成后关闭
    private val scope = CoroutineScope(appEnv.scope.coroutineContext + Dispatchers.IO + SupervisorJob(appEnv.scope.coroutineContext[Job]))

    // 缓存映射集合：记录id与其分类的映射关系
    // Key=资源ID，Value=分类目录
    private val effectCategories = ConcurrentHashMap<String, BeautyOvoEffectCacheDir>()

    // 各类型映射完成状态
    // Key=映射类型，Value=是否完成
    private val mappingStatus = ConcurrentHashMap<EffectType, Boolean>().apply {
        put(EffectType.SimpleEffect, false)
        // NewSimpleEffect is tracked only outside BeautyMode.Default, so in Default mode four
        // saves, one per remaining type, complete the mapping.
        if (appEnv.config.beautyMode != BeautyMode.Default) {
            put(EffectType.NewSimpleEffect, false)
        }
        put(EffectType.IntelligentEffect, false)
        put(EffectType.FilterEffect, false)
        put(EffectType.StyleUpEffect, false)
    }

    // 美颜组件的映射完成标记
    private val finishKey = "sp_key_beauty_file_cache_categorize_finish_component_BEAUTY"


    /**
     * 初始化入口：检查是否需要执行映射
     * 判断条件：全局映射未完成 && 美颜组件的映射未完成
     */
    init {
        // 全局映射
        val isCacheMappingFinish = SharedPrefsUtils.getDefaultPreferences().getBoolean(KEY_CATEGORIZE_FINISH, false)
        BeautyLog.logInfo(TAG, "[init] all isCacheMappingFinish:$isCacheMappingFinish")
        // Mapping starts only when neither the global flag nor this component's flag is set; if
        // either one is true, it is skipped.
        if (!isCacheMappingFinish) {
            val isCompFinish = SharedPrefsUtils.getDefaultPreferences().getBoolean(finishKey, false)
            BeautyLog.logInfo(TAG, "[init] beauty component isCacheMappingFinish:$isCompFinish")
            if (!isCompFinish) {
                categoryCache()
            }
        }
    }

    private fun categoryCache() {
        scope.launch {
            // 调云函数取数据，同时记录id: category
        }
    }

    /**
     * 缓存资源与分类的映射关系
     * @param categoryEffects 该分类下的全部资源
     * @param savedIdsFromRemote 云端获取到的全部有效资源ID
     * @param label 分类标签
     */
    fun cacheMapToCategory(
        categoryEffects: List<ServerEffect>?,
        savedIdsFromRemote: List<String>?,
        label: BeautyOvoEffectCacheDir
    ) {
        // A null effect list or a null id list stores nothing, and an id that appears under a
        // second label is overwritten with the later label.
        categoryEffects?.forEach {
            val id = it.id.toString()
            if (savedIdsFromRemote != null && savedIdsFromRemote.contains(id)) {
                BeautyLog.logInfo(TAG, "[cacheMapToCategory] id:$id, category:$label, name:${it.name}")
                synchronized(effectCategories) {
                    effectCategories[it.id.toString()] = label
                }
            }
        }
    }

    /**
     * Example: in Default mode, saves for SimpleEffect, IntelligentEffect and FilterEffect leave
     * allMappingFinish false, and a fourth save for StyleUpEffect makes it true. Saving the same
     * type again changes nothing. effectCategories is never cleared, so each call rewrites every
     * id gathered so far.
     */
    fun saveCacheMappingStatus(mappingType: EffectType) {
        BeautyLog.logInfo(TAG, "[saveCacheMappingStatus] mappingType:$mappingType")
        // 临界区操作，同步保存映射数据到持久化存储，并更新状态
        synchronized(mappingStatus) {
            // 1. 更新当前映射类型的完成状态
            mappingStatus[mappingType] = true
            // 2. 检查是否所有类型映射均已完成
            val allMappingFinish = mappingStatus.all { it.value }
            // 3. 将内存中的映射表写入持久化存储
            effectCategories.forEach { (id, category) ->
                appEnv.store.getUserConfigJson().put(id, category.dirName)
            }

            // 4. 序列化整个映射表
            val mapping = appEnv.store.getUserConfigJson().toString()
            BeautyLog.logInfo(TAG, "[saveCacheMappingStatus] allMappingFinish:$allMappingFinish, mapping:$mapping")
            // 5. 保存映射表到SharedPreferences
            SharedPrefsUtils.getDefaultPreferences().edit().putString(KEY_CATEGORIZE_MAPPING, mapping).apply()

            // 6. 如果所有映射完成，标记美颜组件的映射已完成
            if (allMappingFinish) {
                BeautyLog.logInfo(TAG, "[saveCacheMappingStatus] all mapping finish")
                SharedPrefsUtils.getDefaultPreferences().edit().putBoolean(finishKey, true).apply()
                scope.cancel() // 完成后关闭作用域
            }
        }
    }

    companion object {
        private const val TAG = "BeautyOvoEffectCacheMappingManage"
        private const val KEY_CATEGORIZE_FINISH = "sp_key_beauty_file_cache_categorize_finish"
        private const val KEY_CATEGORIZE_MAPPING = "sp_key_beauty_file_cache_categorize_mapping"
    }
}
