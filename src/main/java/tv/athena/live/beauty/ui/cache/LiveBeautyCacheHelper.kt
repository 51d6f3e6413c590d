/*
 * Keeps the beauty SDK's effect-cache bookkeeping in SharedPreferences and decides which cached
 * effect folders may be deleted. Writers record which users used live beauty, and how often and
 * when each effect was applied; the usage writes go through a coroutine on the IO dispatcher under
 * one shared lock. Readers turn per-user preference entries (default filter and make-up IDs, last
 * emoji, gesture and sticker history) into a set of folder names that must survive. The cache root
 * is then walked to collect deletable folders and sum their size. clearBeautyCache wraps each run
 * in Clearing and Finished states on ClearBeautyCacheRepository, refuses a full clear while any
 * SDK service is live, and otherwise hands the work to a clearer chosen by strategy.
 */
package tv.athena.live.beauty.ui.cache

import android.content.Context
import com.google.gson.Gson
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.cache.CacheClearStrategy
import tv.athena.live.beauty.core.cache.ClearBeautyCacheRepository
import tv.athena.live.beauty.ui.cache.sticker.LivingHistoryStickerList
import unnamed.BeautyLog
import unnamed.BeautySdkLifecycle
import unnamed.CacheDir
import unnamed.JsonParser
import unnamed.LogUtil
import unnamed.LogUtils
import unnamed.SharedPrefsUtils
import unnamed.Status
import unnamed.UserConfigData

/**
 * A singleton, so scope and lock are shared by every caller in the process.
 */
object LiveBeautyCacheHelper {

    private const val TAG = "LiveBeautyCacheHelper"
    private const val SP_KEY_USE_LIVE_BEAUTY_USERS = "sp_key_use_live_beauty_users"
    private const val SP_KEY_EFFECT_USE_TIME = "sp_key_effect_use_time"
    private const val SP_KEY_BEAUTY_EFFECT_FILE_CACHE_ROOT_PATH = "sp_key_beauty_effect_file_cache_root_path"
    private const val SP_KEY_BEAUTY_FILE_CACHE_CATEGORIZE_MAPPING = "sp_key_beauty_file_cache_categorize_mapping"
    /**
     * KEY_EFFECT_USER_CONFIG_DATA, SP_KEY_LAST_EMOJI_ID, SP_KEY_EFFECT_GESTURE and
     * SP_KEY_STICKER_HISTORY_LIVING are prefixes: a uid is appended to each to form per-user keys.
     */
    private const val KEY_EFFECT_USER_CONFIG_DATA = "key_effect_user_config_data_"
    private const val SP_KEY_LAST_EMOJI_ID = "sp_key_last_emoji_id_"
    private const val SP_KEY_EFFECT_GESTURE = "bty_key_effect_gesture_"
    private const val SP_KEY_STICKER_HISTORY_LIVING = "key_sticker_history_living_"
    /**
     * These are JSON keys inside a user's mode config, read only by getIgnoreClearDirectory.
     */
    private const val SKIN_BEAUTY_CONFIG_KEY = "kSkinBeautyConfigKey"
    private const val USER_DEFAULT_FILTER_ID = "kUserDefaultFilterID"
    private const val USER_DEFAULT_SIMPLIFIED_MAKE_UP_ID = "kUserDefaultSimplifiedMakeUpID"
    /**
     * These top-level folders under the cache root are never offered for deletion by the mapping
     * pass in getCanDeleteFiles.
     */
    private const val SKIN_DIR = "skin"
    private const val EFFECT_CONFIG_CACHE_DIR = "EffectConfigCache"
    /** Keys of one effect's entry in the SP_KEY_EFFECT_USE_TIME JSON. */
    private const val USE_COUNT = "use_count"
    internal const val EFFECT_USE_TIME = "effect_use_time"

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later cacheEffectUseTime
     * calls still run.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Guards the read-modify-write of the SP_KEY_EFFECT_USE_TIME JSON, so two concurrent launches
     * cannot both read the old map and lose one update.
     */
    private val lock = Any()

    /**
     * Adds uid to the stored set of users who used live beauty; getIgnoreClearDirectory later
     * walks this set to find per-user effect IDs to keep. A uid already in the set returns without
     * writing.
     */
    fun cacheUseLiveBeautyUser(uid: Long) {
        BeautyLog.logInfo(TAG, "[cacheUseLiveBeautyUser] uid:$uid")
        var userIds = SharedPrefsUtils.getDefaultPreferences()
            .getStringSet(SP_KEY_USE_LIVE_BEAUTY_USERS, null)
        BeautyLog.logDebug(TAG, "lastUserIds:$userIds")
        // A null or empty stored set starts a fresh set holding only this uid.
        userIds = if (userIds.isNullOrEmpty()) {
            mutableSetOf(uid.toString())
        } else {
            if (userIds.contains(uid.toString())) {
                BeautyLog.logWarn(TAG, "[cacheUseLiveBeautyUser] uid:$uid already cache, ignore!")
                return
            }
            // The set is copied before adding because the set returned by getStringSet must not be
            // modified in place; e.g. stored {"7"} plus uid 9 writes {"7","9"}.
            userIds.toMutableSet().apply {
                add(uid.toString())
            }
        }
        BeautyLog.logInfo(TAG, "[cacheUseLiveBeautyUser] userIds:$userIds")
        // apply() writes to disk asynchronously, but reads through the same preferences see the
        // new set at once.
        SharedPrefsUtils.getDefaultPreferences()
            .edit()
            .putStringSet(SP_KEY_USE_LIVE_BEAUTY_USERS, userIds)
            .apply()
    }

    /**
     * Returns at once; the update runs later on the IO dispatcher under lock, so calls may finish
     * in any order but never interleave.
     */
    fun cacheEffectUseTime(ovoId: Int) {
        LogUtil.logInt(ovoId, "[cacheEffectUseTime] ovoId:", TAG)
        scope.launch {
            synchronized(lock) {
                cacheEffectUseTimeInner(ovoId)
            }
        }
    }

    /**
     * The stored value is one JSON object keyed by the effect ID as a string, and each value holds
     * USE_COUNT and EFFECT_USE_TIME. E.g. {"12":{count 3, time t0}} becomes count 4 and the
     * current time after a call for 12.
     */
    private fun cacheEffectUseTimeInner(ovoId: Int) {
        val effectUseTimeMap = getEffectUseTimeMapJSONObjectInner()
        val currentTime = System.currentTimeMillis()
        // With no map yet (absent, empty or unparsable), a new map holding only this ID and the
        // time replaces whatever was stored. That first entry starts with USE_COUNT 1 and
        // EFFECT_USE_TIME, like an ID added to an existing map.
        if (effectUseTimeMap == null) {
            val resultJsonObj: JSONObject = try {
                val jsonObj = JSONObject()
                jsonObj.put(ovoId.toString(), JSONObject().apply {
                    put(USE_COUNT, 1)
                    put(EFFECT_USE_TIME, currentTime)
                })
                jsonObj
            } catch (e: Exception) {
                BeautyLog.logErrorWithThrowable(
                    TAG,
                    "[cacheEffectUseTime] effectUseTimeMap == null and put error",
                    e
                )
                return
            }
            SharedPrefsUtils.getDefaultPreferences()
                .edit()
                .putString(SP_KEY_EFFECT_USE_TIME, resultJsonObj.toString())
                .apply()
            BeautyLog.logInfo(
                TAG,
                "[cacheEffectUseTime] effectUseTimeMap == null, put new result:$resultJsonObj"
            )
            return
        }

        val item = effectUseTimeMap.optJSONObject(ovoId.toString())
        // An ID missing from an existing map first gets a zeroed entry, so the shared increment
        // path below takes it to count 1.
        val effectMapItem = if (item == null) {
            try {
                //JSONObject 是重写了 Object::toString，
                //因此对于一个JSONObject 实例 jObj
                //直接 jObj.toString() 是没问题的
                effectUseTimeMap.put(ovoId.toString(), JSONObject().apply {
                    put(USE_COUNT, 0)
                    put(EFFECT_USE_TIME, 0)
                })
                BeautyLog.logInfo(
                    TAG,
                    "effectUseTimeMap == null and put item:$effectUseTimeMap"
                )
            } catch (e: Exception) {
                BeautyLog.logErrorWithThrowable(
                    TAG,
                    "[cacheEffectUseTime] effectUseTimeMap == null and put error",
                    e
                )
                return
            }

            // The entry is read back from the map, so the object changed below is the one nested
            // in effectUseTimeMap and serialized with it.
            effectUseTimeMap.optJSONObject(ovoId.toString())
        } else {
            item
        }

        //前面已经兜底处理了
        effectMapItem!!

        // optInt returns 0 when the key is missing or not numeric.
        val useCount = effectMapItem.optInt(USE_COUNT)
        BeautyLog.logInfo(
            TAG,
            "[cacheEffectUseTime] ovoId:$ovoId, oldUseCount:$useCount"
        )
        try {
            effectMapItem.put(USE_COUNT, useCount + 1)
            effectMapItem.put(EFFECT_USE_TIME, currentTime)
        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable(
                TAG,
                "[cacheEffectUseTime] use count put error",
                e
            )
            return
        }

        // The whole map is rewritten because effectMapItem sits inside effectUseTimeMap and was
        // changed in place.
        SharedPrefsUtils.getDefaultPreferences()
            .edit()
            .putString(SP_KEY_EFFECT_USE_TIME, effectUseTimeMap.toString())
            .apply()
    }

    /**
     * Reads the same key from the preferences chosen by context and beautyMode. A missing, empty
     * or unparsable value returns null, so callers need no try block.
     */
    fun getEffectUseTimeMapJSONObject(context: Context, beautyMode: BeautyMode): JSONObject? {
        val effectUseTimeCache = SharedPrefsUtils.getPreferences(
            context,
            beautyMode
        ).getString(SP_KEY_EFFECT_USE_TIME, null)
        if (effectUseTimeCache.isNullOrEmpty()) {
            BeautyLog.logWarn(
                TAG,
                "[getEffectUseTimeMapJSONObject] no effectUseTimeCache, ignore!"
            )
            return null
        }
        BeautyLog.logInfo(
            TAG,
            "[getEffectUseTimeMapJSONObject] effectUseTimeCache:$effectUseTimeCache"
        )
        return try {
            JSONObject(effectUseTimeCache)
        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable(
                TAG,
                "[getEffectUseTimeMapJSONObject] parse effectUseTimeCache error",
                e
            )
            null
        }
    }

    /**
     * Does the same parse as getEffectUseTimeMapJSONObject but on the default preferences that
     * cacheEffectUseTimeInner writes. Its only caller is cacheEffectUseTimeInner, so it always
     * runs under lock.
     */
    private fun getEffectUseTimeMapJSONObjectInner(): JSONObject? {
        val effectUseTimeCache = SharedPrefsUtils.getDefaultPreferences().getString(
            SP_KEY_EFFECT_USE_TIME, null
        )
        if (effectUseTimeCache.isNullOrEmpty()) {
            BeautyLog.logWarn(
                TAG,
                "[getEffectUseTimeMapJSONObjectInner] no effectUseTimeCache, ignore!"
            )
            return null
        }
        BeautyLog.logInfo(
            TAG,
            "[getEffectUseTimeMapJSONObjectInner] effectUseTimeCache:$effectUseTimeCache"
        )
        return try {
            JSONObject(effectUseTimeCache)
        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable(
                TAG,
                "[getEffectUseTimeMapJSONObjectInner] parse effectUseTimeCache error",
                e
            )
            null
        }
    }

    /**
     * A stored root path wins; a missing or empty value falls back to the filesDir path plus
     * File.separator plus "Effect".
     */
    internal fun getCacheRootPath(context: Context,beautyMode: BeautyMode): String {
        val outPath = SharedPrefsUtils.getPreferences(
            context,
            beautyMode
        ).getString(SP_KEY_BEAUTY_EFFECT_FILE_CACHE_ROOT_PATH, "")?.takeIf { it.isNotEmpty() }
        val cacheRootPath = if (outPath == null) {
            context.filesDir.path + File.separator + "Effect"
        } else {
            outPath
        }

        BeautyLog.logInfo(
            TAG,
            "outPath:$outPath, cacheRootPath:$cacheRootPath"
        )
        return cacheRootPath
    }

    /**
     * A directory is valid only if it exists, is a directory and lists at least one child; a null
     * from listFiles counts as empty. Both the root and the category folders are checked here, so
     * an empty folder is skipped rather than offered for deletion.
     */
    private fun checkDirectoryValid(file: File): Boolean {
        BeautyLog.logInfo(
            TAG,
            "[checkDirectoryValid] start check file:${file.absolutePath}"
        )
        //文件不存在
        if (!file.exists()) {
            BeautyLog.logWarn(
                TAG,
                "[checkDirectoryValid] not exists file:${file.name}, ignore!"
            )
            return false
        }
        //不是一个文件夹
        if (!file.isDirectory) {
            BeautyLog.logWarn(
                TAG,
                "[checkDirectoryValid] not is a directory file:${file.name}, ignore!"
            )
            return false
        }
        //子文件为空
        val effectFiles = file.listFiles()
        if (effectFiles.isNullOrEmpty()) {
            BeautyLog.logWarn(
                TAG,
                "[checkDirectoryValid] effectFiles isNullOrEmpty, ignore!"
            )
            return false
        }

        BeautyLog.logInfo(
            TAG,
            "[checkDirectoryValid] file:${file.name} is valid"
        )

        return true
    }

    /**
     * 需要特殊处理的目录
     *
     * 用户精简美妆Id和美颜滤镜Id缓存目录
     * 按需清除时需要忽略入库的美颜滤镜相关ID目录
     */
    private fun getIgnoreClearDirectory(context: Context, beautyMode: BeautyMode): LinkedHashSet<String> {

        // Collects folder names that must survive an on-demand clear for every user recorded by
        // cacheUseLiveBeautyUser: default filter ID, simplified make-up ID, last emoji, gesture
        // history and living sticker history. LinkedHashSet drops IDs shared between users and
        // keeps insertion order for the log.
        val ignoreClearDirectory = LinkedHashSet<String>()

        val useLiveBeautyUsers = SharedPrefsUtils.getPreferences(
            context,
            beautyMode
        ).getStringSet(SP_KEY_USE_LIVE_BEAUTY_USERS, null)
        BeautyLog.logInfo(
            TAG,
            "[getIgnoreClearDirectory] userIds:$useLiveBeautyUsers, beautyMode:$beautyMode"
        )
        // No recorded users gives an empty set, so nothing inside the category folders is
        // protected.
        if (null != useLiveBeautyUsers) {
            useLiveBeautyUsers.forEach {
                if (null != it) {
                    val userConfigJson = SharedPrefsUtils.getPreferences(context, beautyMode)
                        .getString(KEY_EFFECT_USER_CONFIG_DATA + it, "")
                    BeautyLog.logInfo(
                        TAG,
                        "[getIgnoreClearDirectory] userConfigJson:$userConfigJson"
                    )
                    val userConfig =
                        JsonParser.fromJson<UserConfigData>(UserConfigData::class.java, userConfigJson)
                    BeautyLog.logInfo(
                        TAG,
                        "[getIgnoreClearDirectory] userConfig:$userConfig"
                    )
                    // Default mode reads defaultModeConfig and every other mode reads
                    // otherModeConfig; each is a JSON string whose SKIN_BEAUTY_CONFIG_KEY object
                    // holds the two IDs.
                    userConfig?.let { config ->
                        try {
                            val moduleConfig = if (beautyMode == BeautyMode.Default) {
                                config.yyData
                            } else {
                                config.yyDataFlat
                            }
                            if (!moduleConfig.isNullOrEmpty()) {
                                val yyDataJsonObject = JSONObject(moduleConfig)
                                val skinBeautyConfig = yyDataJsonObject.optJSONObject(SKIN_BEAUTY_CONFIG_KEY)
                                // optString gives no usable ID for a missing key, and the
                                // isNullOrEmpty check then skips it.
                                val kUserDefaultFilterID = skinBeautyConfig?.optString(USER_DEFAULT_FILTER_ID)
                                if (!kUserDefaultFilterID.isNullOrEmpty()) {
                                    BeautyLog.logInfo(
                                        TAG,
                                        "[getIgnoreClearDirectory] yyData getFilterLastId:$kUserDefaultFilterID"
                                    )
                                    ignoreClearDirectory.add(kUserDefaultFilterID)
                                }
                                val kUserDefaultSimplifiedMakeUpID =
                                    skinBeautyConfig?.optString(USER_DEFAULT_SIMPLIFIED_MAKE_UP_ID)
                                if (!kUserDefaultSimplifiedMakeUpID.isNullOrEmpty()) {
                                    BeautyLog.logInfo(
                                        TAG,
                                        "[getIgnoreClearDirectory] yyData getMakeUpLastId:$kUserDefaultSimplifiedMakeUpID"
                                    )
                                    ignoreClearDirectory.add(kUserDefaultSimplifiedMakeUpID)
                                }
                            }
                        } catch (e: Exception) {
                            BeautyLog.logErrorWithThrowable(
                                TAG,
                                "[getIgnoreClearDirectory] parse yyData error:",
                                e
                            )
                        }
                    }
                    // A parse failure above only loses this user's filter and make-up IDs; the
                    // emoji, gesture and sticker lookups still run.
                    val emojiId = SharedPrefsUtils.getPreferences(context, beautyMode)
                        .getString(SP_KEY_LAST_EMOJI_ID + it, null)
                    if (!emojiId.isNullOrEmpty()) {
                        BeautyLog.logInfo(
                            TAG,
                            "[getIgnoreClearDirectory] getEmojiLastId:$emojiId"
                        )
                        ignoreClearDirectory.add(emojiId)
                    }

                    // Per-user keys are the prefix plus the uid, e.g. SP_KEY_EFFECT_GESTURE
                    // followed by "42".
                    val gestureIds = getGestureLastIds(
                        context,
                        SP_KEY_EFFECT_GESTURE + it,
                        beautyMode
                    )
                    if (!gestureIds.isNullOrEmpty()) {
                        BeautyLog.logInfo(
                            TAG,
                            "[getIgnoreClearDirectory] getGestureLastIds:$gestureIds"
                        )
                        ignoreClearDirectory.addAll(gestureIds)
                    }
                    val stickerIds = getStickerLastIds(
                        context,
                        SP_KEY_STICKER_HISTORY_LIVING + it,
                        beautyMode
                    )
                    if (!stickerIds.isNullOrEmpty()) {
                        BeautyLog.logInfo(
                            TAG,
                            "[getIgnoreClearDirectory] getStickLastIds:$stickerIds"
                        )
                        ignoreClearDirectory.addAll(stickerIds)
                    }
                }
            }
        }
        return ignoreClearDirectory
    }

    /**
     * The stored value is a JSON array whose elements are JSON object strings; each yields the int
     * under "_2f_aa" as text, e.g. ["{\"_2f_aa\":105}"] gives ["105"], and an element without that
     * key gives "0". A malformed element throws, which turns the whole result null, as does a
     * missing or empty value.
     */
    private fun getGestureLastIds(
        context: Context,
        key: String,
        beautyMode: BeautyMode
    ): List<String>? {
        val btyCache: String? = SharedPrefsUtils.getPreferences(
            context,
            beautyMode
        ).getString(key, null)?.takeIf { it.isNotEmpty() }
        LogUtils.logPair("[getGestureLastIds] btyCache:", btyCache, TAG)
        val gestureList = try {
            if (btyCache != null) {
                val btyGestureCacheArray = JSONArray(btyCache)
                val historyList = mutableListOf<String>()
                for (i in 0 until btyGestureCacheArray.length()) {
                    btyGestureCacheArray.optString(i)?.let {
                        historyList.add(JSONObject(it).optInt("_2f_aa").toString()) //效果ID是 _2f_aa
                    }
                }
                historyList
            } else {
                null
            }
        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable(
                TAG,
                "[getGestureLastIds] error:",
                e
            )
            null
        }
        BeautyLog.logInfo(TAG, "[getGestureLastIds] toGestureList:$gestureList")
        return gestureList
    }

    /**
     * Parses the living sticker history with Gson and flattens the effect IDs of image, text and
     * multi-text stickers, in that order. A missing or empty value gives an empty list; only a
     * parse error gives null.
     */
    private fun getStickerLastIds(context: Context, key: String, beautyMode: BeautyMode): List<String>? {
        val stickerHistoryStr =
            SharedPrefsUtils.getPreferences(context, beautyMode).getString(key, "")
        return try {
            val livingHistoryStickerList: LivingHistoryStickerList? = if (stickerHistoryStr.isNullOrEmpty()) {
                null
            } else {
                Gson().fromJson(stickerHistoryStr, LivingHistoryStickerList::class.java)
            }
            val historyList = mutableListOf<String>()
            livingHistoryStickerList?.apply {
                lastImageListStickers?.forEach {
                    historyList.add(it.effectId.toString())
                }
                lastTextSListStickers?.forEach {
                    historyList.add(it.effectId.toString())
                }
                lastMultiTextListStickers?.forEach {
                    historyList.add(it.effectId.toString())
                }
            }
            historyList
        }catch (e: Exception) {
            BeautyLog.logErrorWithThrowable("LiveBeautyCacheHelper", "get sticker history living error", e)
            null
        }
    }


    /**
     * 暂时只取第一层的目录
     */
    private fun findDirCanDeleteFiles(
        effectCacheType: CacheDir,
        cacheRootPath: String,
        ignoreClearDirectory: LinkedHashSet<String>,
    ): ArrayList<File>? {
        // Looks only at direct children of cacheRootPath plus dirName and keeps each child whose
        // name is in ignoreClearDirectory. E.g. children 101 and 202 with ignore set {101} return
        // [202]. An invalid or empty folder returns null.
        val subDirectory = File(cacheRootPath + File.separator + effectCacheType.dirName)
        if (!checkDirectoryValid(subDirectory)) {
            BeautyLog.logWarn(
                TAG,
                "[findDirCanDeleteFiles] check directory:${subDirectory.absolutePath} is invalid, ignore"
            )
            return null
        }
        val needClearBeautyCacheTypeFile = subDirectory.listFiles()
        LogUtils.logInteger(
            StringBuilder("[findDirCanDeleteFiles] effectCacheType:").append(effectCacheType)
                .append(", subDirectory:").append(subDirectory.absolutePath).append(", effectFiles.size:"),
            needClearBeautyCacheTypeFile?.size,
            TAG
        )
        val canDelete =
            needClearBeautyCacheTypeFile?.filter { !ignoreClearDirectory.contains(it.name) }?.toList()?.let {
                ArrayList(it)
            }
        BeautyLog.logInfo(
            TAG,
            "[findDirCanDeleteFiles] canDelete size:${canDelete?.size}, files:${canDelete?.map { it.name }}"
        )
        return canDelete
    }

    /**
     * Gathers deletion candidates from two sources. The first is the children of the six category
     * folders, minus protected IDs. The second is whole top-level folders under the root that the
     * categorize mapping assigns to one of those categories. Any exception returns null.
     */
    internal fun getCanDeleteFiles(context: Context, beautyMode: BeautyMode): ArrayList<File>? {
        return try {
            /**
             * 需要清空的type(按美颜滤镜或其他两种模式分组进行清空)
             */
            val allCacheDir = arrayOf(
                CacheDir.FILTER_CACHE,
                CacheDir.STYLE_UP_CACHE,
                CacheDir.GESTURE_CACHE,
                CacheDir.SPECIAL_EFFECT_CACHE,
                CacheDir.IMAGE_STICKER_CACHE,
                CacheDir.TEXT_STICKER_CACHE,
            )
            var canDeleteFilesArrays: ArrayList<File> = ArrayList()

            /**
             * 获取缓存根目录路径
             */
            val cacheRootPath = getCacheRootPath(context, beautyMode)
            BeautyLog.logInfo(
                TAG,
                "[getCanDeleteFiles] cacheRootPath:$cacheRootPath"
            )
            /**
             * 根据不同的缓存目录获取可以被删除的文件
             */
            val rootDirectory = File(cacheRootPath)
            //判断根目录是否有效
            if (!checkDirectoryValid(rootDirectory)) {
                BeautyLog.logWarn(
                    TAG,
                    "[getCanDeleteFiles] check directory:${rootDirectory.absolutePath} is invalid, ignore"
                )
                // An invalid root returns null rather than an empty list, so
                // getCanDeleteCacheSizeInBytes reports null instead of 0.
                return null
            }
            //入库美颜滤镜忽略目录
            val ignoreClearDirectory = getIgnoreClearDirectory(context, beautyMode)
            allCacheDir.forEach {
                findDirCanDeleteFiles(it, cacheRootPath, ignoreClearDirectory)?.apply {
                    if (isNotEmpty()) {
                        canDeleteFilesArrays.addAll(this)
                    }
                }
            }

            /**
             * 根据本地存储的缓存映射找出根目录下归属于缓存类型的文件夹
             */
            val keepDirNames = mutableSetOf<String?>().apply {
                // The category folders themselves, SKIN_DIR and EFFECT_CONFIG_CACHE_DIR are
                // excluded from the second pass; only other top-level folders are checked against
                // the mapping.
                addAll(allCacheDir.map { it.dirName })
                add(SKIN_DIR)
                add(EFFECT_CONFIG_CACHE_DIR)
            }
            var canDeleteFiles :MutableList<File>? = null
            val ovoEffectCacheMapping = SharedPrefsUtils.getPreferences(
                context,
                beautyMode
            ).getString(SP_KEY_BEAUTY_FILE_CACHE_CATEGORIZE_MAPPING, null)
            // The mapping is a JSON object from top-level folder name to category dirName; an
            // absent or unparsable mapping becomes null, and the second pass then selects nothing.
            val ovoEffectCacheMappingJSONObject = if (null != ovoEffectCacheMapping) {
                BeautyLog.logInfo(
                    TAG,
                    "[getCanDeleteFiles] ovoEffectCacheMapping:$ovoEffectCacheMapping"
                )
                try {
                    JSONObject(ovoEffectCacheMapping)
                } catch (e: Exception) {
                    BeautyLog.logErrorWithThrowable(
                        TAG,
                        "[getCanDeleteFiles] parse ovoEffectCacheMapping error",
                        e
                    )
                    null
                }
            } else {
                null
            }
            val configCacheDir = rootDirectory.listFiles()
            // E.g. a root folder "abc" with mapping {"abc": FILTER_CACHE.dirName} is added whole,
            // while a folder without a matching entry stays. Empty folders fail
            // checkDirectoryValid and are never chosen.
            configCacheDir?.toList()?.filter {
                checkDirectoryValid(it) && !keepDirNames.contains(it.name)
            }?.apply {
                canDeleteFiles = filter { file ->
                    val categorize =
                        ovoEffectCacheMappingJSONObject?.optString(file.name)
                    allCacheDir.any {
                        it.dirName == categorize
                    }
                }.toMutableList()
            }

            canDeleteFiles?.apply {
                canDeleteFilesArrays.addAll(this)
            }
            // Holds the candidates from both passes; once the root is valid it may be empty but is
            // never null.
            canDeleteFilesArrays
        } catch (e: Exception) {
            BeautyLog.logErrorWithThrowable(
                TAG,
                "[getCanDeleteFiles] beautyMode:$beautyMode error",
                e
            )
            null
        }
    }

    /**
     * Runs on IO because it lists directories and walks files. It recursively sums the lengths of
     * regular files under every candidate, so directory entries add nothing; e.g. files of 1,024
     * and 2,048 bytes give 3,072. Null means the candidates could not be computed.
     */
    suspend fun getCanDeleteCacheSizeInBytes(context: Context, beautyMode: BeautyMode): Long? {
        return withContext(Dispatchers.IO) {
            val canDeleteFiles = getCanDeleteFiles(context, beautyMode) ?: return@withContext null
            var totalCanDeleteCacheSize = 0L
            canDeleteFiles.forEach {
                totalCanDeleteCacheSize += it.walkTopDown().filter { file -> file.isFile }.sumOf { file -> file.length() }
            }
            totalCanDeleteCacheSize
        }
    }

    /**
     * Returns the clearer's result code, or 1 when a full clear is refused. Every path emits
     * Clearing first and Finished last through finishClearBeautyCache, so observers of
     * clearBeautyCacheStateFlow see a matching pair.
     */
    suspend fun clearBeautyCache(context: Context, beautyMode: BeautyMode, cacheClearStrategy: CacheClearStrategy): Int {
        BeautyLog.logInfo(TAG, "[clearBeautyCache] start, cacheClearStrategy:$cacheClearStrategy")
        val clearCacheBeginTimeStamp = System.currentTimeMillis()
        val clearingState = Status.WIILCLEAR
        BeautyLog.logInfo("ClearBeautyCacheRepository", "[updateClearBeautyCacheState] state:$clearingState")
        ClearBeautyCacheRepository.clearState.tryEmit(clearingState)

        //已经初始化业务方只有调用sdk destroy才能清除缓存
        val beautyServiceState = BeautySdkLifecycle.serviceStates
        // mAllBeautySDKServiceState maps each service to whether it is live. A single true blocks
        // AllClear, while the other strategies go ahead even with live services.
        val isAnyBeautySDKIsLiving = beautyServiceState.values.any { it }
        BeautyLog.logInfo(
            "BeautySDKLifecycle",
            "[hasLivingBeautySDKService] result:$isAnyBeautySDKIsLiving, mAllBeautySDKServiceState:$beautyServiceState"
        )
        LogUtil.logFlag("[clearBeautyCache] beauty sdk lifecycle:", TAG, isAnyBeautySDKIsLiving)
        if (isAnyBeautySDKIsLiving && cacheClearStrategy is CacheClearStrategy.AllClear) {
            val clearCacheNotHandleResult = 1
            BeautyLog.logWarn(
                TAG, "[clearBeautyCache] is not allow clear, beauty sdk lifecycle:${isAnyBeautySDKIsLiving}" +
                    ", and cacheClearStrategy is AllClear, please destroy sdk ones again, ignore!"
            )
            finishClearBeautyCache(cacheClearStrategy, clearCacheBeginTimeStamp, clearCacheNotHandleResult)
            return clearCacheNotHandleResult
        }

        // when is an expression here with no else branch, so these four are all the subtypes of
        // CacheClearStrategy, and a new strategy will not compile until it gets a branch here.
        val clear: CacheClearer = when (cacheClearStrategy) {
            is CacheClearStrategy.AllClear -> {
                AllClearCacheClearer()
            }
            is CacheClearStrategy.FastClear -> {
                FastClearCacheClearer()
            }
            is CacheClearStrategy.CategoryClear -> {
                CategoryClearCacheClearer()
            }
            is CacheClearStrategy.ClearCacheBeforeDays -> {
                ClearCacheBeforeDaysCacheClearer()
            }
        }

        // The clearer does the deletion; Finished is emitted only after it returns.
        val isClearResult = clear.clearBeautyCache(context, beautyMode, cacheClearStrategy)
        finishClearBeautyCache(cacheClearStrategy, clearCacheBeginTimeStamp, isClearResult)
        return isClearResult
    }

    /**
     * Emits Finished and logs the milliseconds since clearCacheBeginTimeStamp along with the
     * result code; it touches no files.
     */
    private fun finishClearBeautyCache(
        cacheClearStrategy: CacheClearStrategy,
        clearCacheBeginTimeStamp: Long,
        isClearResult: Int
    ) {
        val finishedState = Status.FINISHED
        BeautyLog.logInfo("ClearBeautyCacheRepository", "[updateClearBeautyCacheState] state:$finishedState")
        ClearBeautyCacheRepository.clearState.tryEmit(finishedState)
        BeautyLog.logInfo(
            TAG,
            "[clearBeautyCache] end, use time:${System.currentTimeMillis() - clearCacheBeginTimeStamp}, cacheClearStrategy:$cacheClearStrategy" +
                " clear result:$isClearResult"
        )
    }

}

/**
 * Deletes cached effect folders the way one [CacheClearStrategy] asks and answers 0 when the
 * deletion ran, or -1 when the candidates could not be worked out.
 */
internal interface CacheClearer {
    suspend fun clearBeautyCache(context: Context, beautyMode: BeautyMode, cacheClearStrategy: CacheClearStrategy): Int
}

/** Deletes the given folders on the IO dispatcher; a null list means nothing could be chosen. */
private suspend fun deleteCacheFiles(tag: String, files: List<File>?): Int {
    if (files == null) {
        BeautyLog.logWarn(tag, "[clearBeautyCache] no deletable files, ignore!")
        return -1
    }
    withContext(Dispatchers.IO) {
        files.forEach {
            BeautyLog.logInfo(tag, "[clearBeautyCache] delete:${it.absolutePath}")
            it.deleteRecursively()
        }
    }
    return 0
}

/** Empties the whole cache root, including effects still in use; only allowed while no SDK is live. */
internal class AllClearCacheClearer : CacheClearer {
    override suspend fun clearBeautyCache(context: Context, beautyMode: BeautyMode, cacheClearStrategy: CacheClearStrategy): Int {
        val root = File(LiveBeautyCacheHelper.getCacheRootPath(context, beautyMode))
        return deleteCacheFiles("AllClearCacheClearer", root.listFiles()?.toList() ?: emptyList())
    }
}

/** Deletes every folder getCanDeleteFiles offers, so the users' current and recent effects stay. */
internal class FastClearCacheClearer : CacheClearer {
    override suspend fun clearBeautyCache(context: Context, beautyMode: BeautyMode, cacheClearStrategy: CacheClearStrategy): Int {
        return deleteCacheFiles("FastClearCacheClearer", LiveBeautyCacheHelper.getCanDeleteFiles(context, beautyMode))
    }
}

/** Deletes only the offered folders that sit inside a category folder of the cache root. */
internal class CategoryClearCacheClearer : CacheClearer {
    override suspend fun clearBeautyCache(context: Context, beautyMode: BeautyMode, cacheClearStrategy: CacheClearStrategy): Int {
        val root = File(LiveBeautyCacheHelper.getCacheRootPath(context, beautyMode))
        val files = LiveBeautyCacheHelper.getCanDeleteFiles(context, beautyMode)?.filter { it.parentFile != root }
        return deleteCacheFiles("CategoryClearCacheClearer", files)
    }
}

/**
 * Deletes the offered folders whose effect, named by the folder, was last used more than the
 * strategy's days ago, or never.
 */
internal class ClearCacheBeforeDaysCacheClearer : CacheClearer {
    override suspend fun clearBeautyCache(context: Context, beautyMode: BeautyMode, cacheClearStrategy: CacheClearStrategy): Int {
        val days = (cacheClearStrategy as CacheClearStrategy.ClearCacheBeforeDays).days
        val deadline = System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L
        val useTimes = LiveBeautyCacheHelper.getEffectUseTimeMapJSONObject(context, beautyMode)
        val files = LiveBeautyCacheHelper.getCanDeleteFiles(context, beautyMode)?.filter {
            (useTimes?.optJSONObject(it.name)?.optLong(LiveBeautyCacheHelper.EFFECT_USE_TIME) ?: 0L) < deadline
        }
        return deleteCacheFiles("ClearCacheBeforeDaysCacheClearer", files)
    }
}
