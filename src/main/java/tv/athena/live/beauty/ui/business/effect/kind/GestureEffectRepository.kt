/*
 * Keeps the list of gesture effects currently applied for one owner id, reports applies and
 * cancels to the optional statistics reporter, and saves the list as a serialized string in shared
 * preferences. Writes go through updateGestureEffectList, which compares against the previous
 * list, emits the new list and its last item into the flows, then saves it under the online or the
 * offline key depending on dependencies.store.isBeautyDataOfflineMode. Reads go through getGestureHistory, which
 * falls back to a legacy comma-separated id list when nothing is stored. filterDeprecateGesture
 * rebuilds saved items against the current effect catalog, and prepareEffect resets offline data
 * and launches preparation.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.core.api.PanelItemActionType
import tv.athena.live.beauty.core.api.PanelItemPanelType
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import unnamed.BeautyLog
import unnamed.BeautyManager
import unnamed.CacheDir
import unnamed.EffectConverter
import unnamed.EffectPaths
import unnamed.GestureItem
import unnamed.GestureListSerializer
import unnamed.GestureStatisticsReport
import unnamed.KeyUtils
import unnamed.LogUtils
import unnamed.SharedPrefsUtils
import unnamed.UserConfigRestoreItem

class GestureEffectRepository internal constructor(
    private val scope: CoroutineScope,
    private val ownerId: Long,
    private val effectCache: GestureStatisticsReport?,
    private val dependencies: BeautyManager
) {

    /**
     * Currently applied gestures; null means none, and this value is the old list that
     * updateGestureEffectList compares the new one against.
     */
    val effectListFlow = MutableStateFlow<List<GestureItem>?>(null)
    internal val readyFlow = MutableStateFlow(false)
    /**
     * Most recently added gesture: the last element of each new list, or null after clearing.
     */
    private val addedGestureFlow = MutableStateFlow<GestureItem?>(null)

    fun prepareEffect(restoreFromCache: Boolean) {
        BeautyLog.logInfo(TAG, "prepareEffect")

        // Outside offline mode the offline copy is removed, so a later offline session reseeds it
        // from the online key in getGestureHistory.
        if (!dependencies.store.isBeautyDataOfflineMode) {
            BeautyLog.logInfo(TAG, "[prepareEffect] is not offline mode, clear data")
            SharedPrefsUtils.getPreferences().edit().putString(GestureEffectKeys.offlineGestureKey(ownerId), null)
                .apply()
        }
        // Preparation is launched in the supplied scope, with this repository handed to the block.
        scope.launch {
            // Restores the saved gestures that are still in the catalog, then marks the repository
            // ready.
            if (restoreFromCache) {
                val history = getGestureHistory()
                if (history.isNotEmpty()) {
                    val saved: ArrayList<GestureItem>? = Gson().fromJson(history, object : TypeToken<ArrayList<GestureItem>>() {}.type)
                    updateGestureEffectList(filterDeprecateGesture(saved ?: arrayListOf()))
                }
            }
            readyFlow.value = true
        }
    }

    /**
     * Rebuilds saved gesture items from the catalog in dependencies.provider.countState, keeping
     * each item's type but refreshing name, paths and config file. An item is dropped when its id
     * is no longer in the catalog, when the restore interceptor refuses its member-rights effect,
     * or when its config file fails to load. If countState is not a list of EffectGroup, every
     * item is skipped and an empty list is returned. An id found in two groups yields two entries.
     */
    suspend fun filterDeprecateGesture(datas: ArrayList<GestureItem>): ArrayList<GestureItem> {
        val cacheDir = CacheDir.GestureCache
        val newDatas =
            ArrayList<GestureItem>()
        for (item in datas) {
            val id: Int = item.id
            // The catalog is read again for each item, and a missing provider skips only this
            // item.
            val list = dependencies.provider?.getGestureFlow()?.value ?: continue
            for (effectGroup in list) {
                for (emoticons in effectGroup.emoticonsList) {
                    BeautyLog.logInfo(TAG, "[$TAG] [filterDeprecateGesture] " + "name = " + emoticons.name)
                }
            }
            for (effectGroup in list) {
                val emoticons = effectGroup.emoticonsList.firstOrNull { it.id == id } ?: continue
                // Ordinary effects always pass; member-rights effects pass only when the
                // interceptor approves, or when no interceptor is set.
                val canRestoreRightsEffect = when {
                    !emoticons.isMemberRightsEffect() -> true
                    else -> dependencies.config.userConfigRestoreInterceptor?.canRestoreUserConfigItem(
                        UserConfigRestoreItem(
                            panelType = PanelItemPanelType.Gesture,
                            actionType = PanelItemActionType.RestoreUserConfig,
                            effectId = emoticons.id,
                            effectName = emoticons.name,
                            groupBid = emoticons.groupBid,
                            filterType = emoticons.filterType,
                            operationType = emoticons.operationType,
                            topicName = emoticons.topicName
                        )
                    ) ?: true
                }
                if (!canRestoreRightsEffect) {
                    BeautyLog.logInfo(
                        TAG,
                        "[filterDeprecateGesture] restore intercept effectId=${emoticons.id}, name=${emoticons.name}"
                    )
                    continue
                }
                val effectPack = EffectConverter.toEffectPack(emoticons)
                val effectConfig =
                    LoadEffectUtils.loadEffectConfigFile(
                        cacheDir,
                        effectPack,
                        dependencies.store.videoEffectService,
                        dependencies.config.fileDownloadProvider!!
                    )
                // The landscape variant prefers md52: md5=a with md52=b builds the path with b,
                // while md52=null falls back to a.
                val landscapePath = EffectPaths.getResourcePath(
                    cacheDir,
                    emoticons.id.toString(),
                    """${emoticons.name}_landscape""",
                    emoticons.md52 ?: emoticons.md5, emoticons.useType
                )
                // Only effects whose config file loaded are kept; the config path comes from the
                // loaded file, the resource path from md5.
                if (effectConfig != null) {
                    val path = EffectPaths.getResourcePath(
                        cacheDir, emoticons.id.toString(), emoticons.name,
                        emoticons.md5, emoticons.useType
                    )
                    newDatas.add(
                        GestureItem(
                            emoticons.id,
                            emoticons.name,
                            item.type,
                            effectConfig.filePath,
                            path,
                            emoticons.getClickTip(),
                            landscapePath
                        )
                    )
                }
            }
        }
        BeautyLog.logInfo(TAG, "[$TAG] [filterDeprecateGesture] " + "newDatas = " + newDatas)
        return newDatas
    }

    /**
     * clear all gesture effect
     */
    suspend fun clearAllGestureEffect() {
        // Cancels are reported for every applied item here, because updateGestureEffectList(null)
        // below only records end times and sends no cancel reports.
        BeautyLog.logInfo(TAG, "clearAllGestureEffect")
        val gestureItems = effectListFlow.value
        gestureItems?.forEach {
            effectCache?.reportGestureCancel(it.id, it.resourcePath.orEmpty(), false)
        }

        updateGestureEffectList(null)
        notifyAddGesture(null)
    }

    suspend fun getGestureHistory(): String {
        val preferences = SharedPrefsUtils.getPreferences()
        // Offline and online histories live under separate per-owner keys.
        var lastEffect = if (dependencies.store.isBeautyDataOfflineMode) {
            val value = preferences.getString(GestureEffectKeys.offlineGestureKey(ownerId), null)
            LogUtils.logPair("offline get last gesture ", value, TAG)
            // On the first offline read, the online history is copied into the offline key, so
            // later offline writes start from it and leave the online value untouched.
            if (value == null) {
                val lastGestureEffect = "${preferences.getString(GestureEffectKeys.gestureKey(ownerId), "")}"
                BeautyLog.logInfo(TAG, "no offline data, get last gesture $lastGestureEffect")
                preferences.edit().putString(GestureEffectKeys.offlineGestureKey(ownerId), lastGestureEffect).apply()
                lastGestureEffect
            } else {
                value
            }
        } else {
            val gestureHistory = "${preferences.getString(GestureEffectKeys.gestureKey(ownerId), "")}"
            BeautyLog.logInfo(TAG, "get last gesture $gestureHistory")
            gestureHistory
        }

        // An empty history, including one just seeded as empty, triggers the legacy migration; a
        // null result keeps the empty string.
        if (lastEffect.isEmpty()) {
            /**
             * 用户升级 SDK 上来后，第一次的时候，才取老的保存数据
             */
            val migrated = getOldVersionHistoryMigrate()
            LogUtils.logPair("getOldVersionHistoryMigrate: ", migrated, TAG)
            lastEffect = migrated ?: ""
        }
        return lastEffect
    }

    /**
     * Converts the legacy comma-separated id list into the current serialized format, and only in
     * BeautyMode.Legacy. Returns null when the mode differs, the legacy value is empty, the
     * catalog is unavailable, or no id resolves to an effect whose config loads.
     */
    private suspend fun getOldVersionHistoryMigrate(): String? {
        val cacheDir = CacheDir.GestureCache
        if (dependencies.config.beautyMode != BeautyMode.Legacy) {
            return null
        }
        val preferences = SharedPrefsUtils.getPreferences()
        val legacyGestureHistory = preferences.getString(
            "mobile_live_save_gesture_sticker_ids", ""
        )
        LogUtils.logPair("getOldVersionHistoryMigrate: legacyGestureHistory=", legacyGestureHistory, TAG)
        if (legacyGestureHistory.isNullOrEmpty()) {
            return null
        }
        val list = dependencies.provider?.getGestureFlow()?.value ?: return null
        val pre: Array<String>? = TextUtils.split(legacyGestureHistory, ",")
        if (pre == null) {
            return null
        }
        val oldGestureList = arrayListOf<GestureItem>()
        for (pick in pre) {
            // Tokens that are not numbers are ignored, so "12,abc,7" looks up ids 12 and 7.
            val id = pick.toIntOrNull() ?: continue
            // The group's position becomes the item type, so id 7 found in the third group gets
            // type 2.
            list.forEachIndexed { index, effectGroup ->
                val emoticons = effectGroup.emoticonsList.firstOrNull { it.id == id } ?: return@forEachIndexed
                val effectPack = EffectConverter.toEffectPack(emoticons)
                val effectConfig = LoadEffectUtils.loadEffectConfigFile(cacheDir, effectPack, dependencies.store.videoEffectService, dependencies.config.fileDownloadProvider!!)
                val landscapePath = EffectPaths.getResourcePath(
                    cacheDir, emoticons.id.toString(), """${emoticons.name}_landscape""",
                    emoticons.md52 ?: emoticons.md5, emoticons.useType
                )
                if (effectConfig != null) {
                    val path = EffectPaths.getResourcePath(cacheDir, emoticons.id.toString(), emoticons.name, emoticons.md5, emoticons.useType)
                    oldGestureList.add(
                        GestureItem(emoticons.id, emoticons.name, index, effectConfig.filePath, path, emoticons.getClickTip(), landscapePath)
                    )
                }
            }
        }
        // An empty result is returned as null, which the caller turns back into the empty string.
        return if (oldGestureList.size > 0) {
            GestureListSerializer.serialize(oldGestureList)
        } else {
            null
        }
    }

    suspend fun notifyAddGesture(gestureEffect: GestureItem?) {
        BeautyLog.logInfo(TAG, "[notifyAddGesture] " + "effect:$gestureEffect")
        addedGestureFlow.emit(gestureEffect)
    }

    /**
     * Replaces the applied list, reporting and saving the change. Null clears everything; an empty
     * list is passed to the serializer instead of being stored as the empty string.
     */
    suspend fun updateGestureEffectList(newList: List<GestureItem>?) {
        BeautyLog.logInfo(TAG, "[updateGestureEffect] " + ", effectList=$newList")

        val oldList = effectListFlow.value ?: emptyList()
        // This is a set difference by equality. Old [A,B] and new [B,C] give [C], so only C is
        // reported as applied; A leaves with no cancel report or end time from this method.
        val addList = newList.orEmpty() - oldList.toSet()
        addList.forEach {
            effectCache?.reportGestureApply(it.id, it.resourcePath.orEmpty())
            BeautyLog.logInfo(TAG, "[updateGestureEffect] cacheEffectUseTime, apply:$it")
            LiveBeautyCacheHelper.cacheEffectUseTime(it.id)
        }

        // This must run before the emit below, because afterwards effectListFlow.value is already
        // null and the ended items can no longer be read.
        if (newList == null) {
            effectListFlow.value?.forEach {
                BeautyLog.logInfo(TAG, "[updateGestureEffect] cacheEffectUseTime, end:$it")
                LiveBeautyCacheHelper.cacheEffectUseTime(it.id)
            }
        }

        effectListFlow.emit(newList)
        // Observers of addedGestureFlow see the last element as the newest; for a null or empty
        // list they get null.
        notifyAddGesture(newList?.lastOrNull())

        BeautyLog.logInfo(TAG, "saveGestureEffect: ${effectListFlow.value}")

        // Saving reads back the flow value, which equals newList right after the emit.
        if (effectListFlow.value != null) {
            val serialize = GestureListSerializer.serialize(effectListFlow.value!!)
            saveLastGesture(serialize)
        } else {
            saveLastGesture("")
        }
    }

    /**
     * Writes to the same key that getGestureHistory reads in the current mode, so the saved
     * history follows the offline flag at the time of saving.
     */
    private fun saveLastGesture(gestureEffect: String) {
        if (dependencies.store.isBeautyDataOfflineMode) {
            BeautyLog.logInfo(TAG, "offline save last gesture $gestureEffect")
            SharedPrefsUtils.getPreferences().edit().putString(GestureEffectKeys.offlineGestureKey(ownerId), gestureEffect).apply()
        } else {
            BeautyLog.logInfo(TAG, "save last gesture $gestureEffect")
            SharedPrefsUtils.getPreferences().edit().putString(GestureEffectKeys.gestureKey(ownerId), gestureEffect).apply()
        }
    }

    /**
     * Both keys combine a fixed prefix with the owner id through KeyUtils.formatKey, which keeps
     * the histories of different owners apart.
     */
    internal object GestureEffectKeys {
        fun gestureKey(suffix: Long): String = KeyUtils.formatKey(suffix, "bty_key_effect_gesture_")

        fun offlineGestureKey(suffix: Long): String = KeyUtils.formatKey(suffix, "bty_key_offline_effect_gesture_")
    }

    companion object {
        private const val TAG = "GestureEffectRepository"
    }
}
