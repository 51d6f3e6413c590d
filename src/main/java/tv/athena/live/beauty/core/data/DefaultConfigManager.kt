/*
 * Prepares the beauty effect resources before use: it builds the buffing list, picks a directory
 * for each skin topic and for the part-light effect, and makes sure the default face assets exist
 * on disk. prepare() is the entry point and runs the remote skin steps, the local face step and
 * the body step in that order inside one launched coroutine. Results go out through the
 * MutableStateFlow fields, and topicPaths is a shared map that cache checks, downloads and
 * fallbacks all write into before re-emitting it. Each resource follows the same order: reuse a
 * valid cached copy, else download and unzip, else unzip a bundled asset into the cache.
 */
package tv.athena.live.beauty.core.data

import tv.athena.live.beauty.R
import android.util.Log
import androidx.core.content.edit
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.data.impl.EffectConfigRepository
import tv.athena.live.beauty.core.tempdata.ServerEffect
import unnamed.BeautyLocalDefaultData
import unnamed.BeautyLog
import unnamed.CacheDir
import unnamed.DownloadRequest
import unnamed.SkinEffectDownloadCallback
import unnamed.EffectPaths
import unnamed.EffectSource
import unnamed.EffectUtils
import unnamed.PrepareState
import unnamed.ResourceUtils
import unnamed.SharedPrefsUtils
import unnamed.deleteFile
import unnamed.format
import unnamed.unzipAsset
import unnamed.unzipFile

/**
 * 预置文件
 */
class DefaultConfigManager(
    private val scope: CoroutineScope,
    private val dataSource: EffectConfigRepository,
    private val config: ILiveBeautyConfig,
    private val defaults: BeautyLocalDefaultData
) {
    companion object {
        private const val TAG = "DefaultConfigManager"
        /**
         * Preference key for the URL of the last part-light download that succeeded. It is kept
         * apart from the per-topic keys that downLoadSkinPartLightEffect writes.
         */
        private const val PL_URL = "PLUrl"
    }

    val faceFlow = MutableStateFlow<String?>(null)
    val sentinelFlow =MutableStateFlow<String?>(null)
    /**
     * Set by preparePartLightEffect. It stays null when the skin source is Server and no usable
     * part-light item exists.
     */
    val partLightPathFlow = MutableStateFlow<String?>(null)
    /**
     * Moves from Idle to Ready only at the end of prepareLocalFaceEffect, so it stays Idle
     * whenever skin data is not required.
     */
    val prepareStateFlow = MutableStateFlow<PrepareState>(PrepareState.Idle)

    /**
     * Holds one of three values: the server "buffing" list with every item flagged beauty, the
     * three local defaults when the source is not Server, or null.
     */
    val buffingFlow = MutableStateFlow<List<ServerEffect>?>(null)
    /**
     * The first "brighten" item marked isHighlightItem, or null.
     */
    val partLightEffectFlow = MutableStateFlow<ServerEffect?>(null)


    private val topicPaths = ConcurrentHashMap<String, String>()
    /**
     * Emitted as a copy of topicPaths after each change, so collectors receive every update and
     * readers see its current contents.
     */
    val topicPathsFlow = MutableStateFlow(ConcurrentHashMap<String, String>())
    /**
     * 获得本地默认滤镜包名称(根据不同topic获得不同的效果包)
     * key: topic
     * value: asset name
     */
    private val assetNames = hashMapOf(
        "Opacity" to "effect/beauty_skin_filter.zip"
    )


    /**
     * Runs two checks: a face check, then a whitening check. Each passes if the "deafault_face"
     * skin dir exists or a resource is valid at one of two cache paths. If the check fails, the
     * bundled zip is unzipped instead. Unzip errors are not caught here. The method always ends by
     * emitting Ready and returns true.
     */
    private suspend fun prepareLocalFaceEffect(): Boolean {
        // 1. 检查本地美颜效果
        val outSentinelPath = EffectPaths.getSkinDirPath("deafault_face")
        val checkLocalWithType = EffectUtils.isEffectResourceValid(
            EffectPaths.getResourcePath(
                CacheDir.ShapeCache,
                "-10086",
                ResourceUtils.getString(R.string.default_color_sentinel_name),
                "local_md5",
                0
            )
        )
        val checkLocalNoType = EffectUtils.isEffectResourceValid(
            EffectPaths.getEffectFilePath(
                0,
                "-10086",
                ResourceUtils.getString(R.string.default_color_sentinel_name),
                "local_md5"
            )
        )
        BeautyLog.logInfo(
            TAG,
            "prepareFaceLocalEffect: outSentinelPath=$outSentinelPath, checkLocalWithType=$checkLocalWithType, checkLocalNoType=$checkLocalNoType"
        )
        // Any one condition is enough. For example, an existing "deafault_face" dir skips the
        // unzip even when both resource checks are false.
        if (!outSentinelPath.isNullOrEmpty() || checkLocalWithType || checkLocalNoType) {
            BeautyLog.logInfo(TAG, "prepareFaceLocalEffect: use local")
        }else{
            val assetName = "effect/deafault_face.zip"
            val outPath = EffectPaths.getResourcePath(
                CacheDir.ShapeCache,
                "-10086",
                ResourceUtils.getString(R.string.default_color_sentinel_name),
                "local_md5",
                0
            )
            // The asset is unzipped into the same typed path that checkLocalWithType tests, so the
            // next run takes the local branch.
            unzipAsset(assetName, outPath)
            BeautyLog.logInfo(TAG, "prepareFaceLocalEffect: asset= $assetName, path=$outPath")
        }

        // 2. 检查本地美白效果
        val sentinelPath = EffectPaths.getSkinDirPath("deafault_face")
        val whiteCheckLocalWithType =
            EffectUtils.isEffectResourceValid(EffectPaths.getLocalSkinPath())
        val whiteCheckLocalNoType = EffectUtils.isEffectResourceValid(EffectPaths.getEffectFilePath(
            0,
            "-10086",
            ResourceUtils.getString(R.string.default_color_sentinel_name),
            "old_local_md5"
        ))
        BeautyLog.logInfo(
            TAG,
            "prepareWhileLocalEffect: outSentinelPath:$sentinelPath, checkLocalWithType=$whiteCheckLocalWithType, checkLocalNoType=$whiteCheckLocalNoType"
        )
        if (!sentinelPath.isNullOrEmpty() || whiteCheckLocalWithType || whiteCheckLocalNoType) {
            BeautyLog.logInfo(TAG, "prepareWhileLocalEffect: use local")
        }else{
            unzipAsset("effect/deafault_face_white.zip", EffectPaths.getLocalSkinPath())
            BeautyLog.logInfo(TAG,"prepareWhileLocalEffect: asset=effect/deafault_face_white.zip, path="+EffectPaths.getLocalSkinPath())
        }
        prepareStateFlow.tryEmit(PrepareState.Ready)
        return true
    }

    /**
     * A cache hit needs two things: the URL stored under the topic name must equal effect.url, and
     * the yf1 path must hold a valid resource. Otherwise the effect is downloaded. If the download
     * fails, only the "Opacity" topic gets a fallback, and other topics keep whatever topicPaths
     * already held.
     */
    private suspend fun prepareUseSkinEffect(effect: ServerEffect) {
        val cacheUrl = SharedPrefsUtils.getDefaultPreferences().getString(effect.topicName, "")
        // Example: stored "u1" against effect.url "u2" goes to the download even if the files on
        // disk are valid. A topic that was never saved reads "" here.
        if (cacheUrl != effect.url) {
            BeautyLog.logInfo(TAG, "checkResourceAvailable: false, diff cacheUrl, id=${effect.id}")
        } else if (EffectUtils.isEffectResourceValid(
                EffectPaths.getSkinYf1Path(effect.id.toString(), effect.name, effect.md5)
            )
        ) {
            val path = EffectPaths.getSkinYf1Path(effect.id.toString(), effect.name, effect.md5)
            BeautyLog.logInfo(TAG,"prepareUseSkinEffect: ${effect.toSimpleString()}, use path=$path")
            // An effect with a null topic name is stored under the "" key.
            topicPaths[effect.topicName ?: ""] = path
            topicPathsFlow.update { ConcurrentHashMap(topicPaths) }
            return
        } else {
            BeautyLog.logInfo(
                TAG,
                "checkResourceAvailable: false, empty effect config, id=${effect.id}"
            )
        }

        // On success the download has already written topicPaths and the topic's URL preference.
        if (!downLoadSkinPartLightEffect(effect)) {
            if (effect.topicName == "Opacity") {
                // 判断本地默认美颜（Opacity）是否存在，再使用之
                val pathOpacity = EffectPaths.getSkinDirPath("beauty_skin_filter")
                // Prefers an existing beauty_skin_filter dir. Otherwise it unzips the asset mapped
                // in assetNames into this effect's yf1 path.
                if (!pathOpacity.isNullOrEmpty()) {
                    topicPaths[effect.topicName!!] = pathOpacity
                    topicPathsFlow.update { ConcurrentHashMap(topicPaths) }
                } else {
                    unzipAsset(
                        assetNames[effect.topicName!!] ?: "",
                        EffectPaths.getSkinYf1Path(effect.id.toString(), effect.name, effect.md5)
                    )
                    topicPaths[effect.topicName!!] =
                        EffectPaths.getSkinYf1Path(effect.id.toString(), effect.name, effect.md5)
                    topicPathsFlow.update { ConcurrentHashMap(topicPaths) }
                }
                BeautyLog.logInfo(
                    TAG,
                    "prepareUseSkinEffect: ${effect.toSimpleString()}, use path=${topicPaths[effect.topicName!!]}"
                )
            }
        }
    }

    /**
     * Turns the callback download into a suspend call. Only whether the path that
     * SkinEffectDownloadCallback resumes cot with is null matters. It then unzips into the yf1 dir
     * and deletes the zip. It returns true even when topicName is null, but only records the path
     * and URL when a topic exists.
     */
    private suspend fun downLoadSkinPartLightEffect(effect: ServerEffect): Boolean {
        BeautyLog.logInfo(
            TAG,
            "downLoadSkinPartLightEffect: ${effect.toSimpleString()}"
        )
        // A missing url or md5 skips the download, so the method returns false.
        val downloadPath = if(effect.url.isNullOrEmpty() || effect.md5.isNullOrEmpty()){
            BeautyLog.logWarn(TAG,"download: ignore, url/md5 is null, ${effect.toSimpleString()}")
            null
        }else{
            suspendCancellableCoroutine<String?> { cot ->
                if (config.fileDownloadProvider == null) {
                    cot.resume(null)
                }
                config.fileDownloadProvider?.downloadFile(
                    DownloadRequest(
                        fileName = EffectPaths.buildZipName(
                            effect.id.toString(), effect.name, effect.md5
                        ),
                        subDir = EffectPaths.getSkinSubDir(effect.id.toString()),
                        url = effect.url
                    ),
                    SkinEffectDownloadCallback(cot, effect)
                )
            }
        }
        return if ( downloadPath != null) {
            try {
                // 解压下载好的压缩文件
                unzipFile(
                    EffectPaths.getSkinZipPath(effect.id.toString(), effect.name, effect.md5),
                    EffectPaths.getSkinYf1Path(effect.id.toString(), effect.name, effect.md5)
                )
                // 删除掉下载好的压缩文件
                deleteFile(
                    File(
                        EffectPaths.getSkinZipPath(effect.id.toString(), effect.name, effect.md5)
                    ), false
                )
            } catch (e: Exception) {
                BeautyLog.logError(
                    TAG,
                    "downLoadSkinPartLightEffect: unzip error=${Log.getStackTraceString(e)}"
                )
                // A failure to unzip or delete leaves topicPaths and the preferences untouched.
                return false
            }
            if (effect.topicName != null) {
                topicPaths[effect.topicName!!] =
                    EffectPaths.getSkinYf1Path(effect.id.toString(), effect.name, effect.md5)
                topicPathsFlow.update { ConcurrentHashMap(topicPaths) }
                // 保存该topic最近下载的地址
                with(SharedPrefsUtils.getDefaultPreferences().edit()) {
                    putString(effect.topicName, effect.url)
                    apply()
                }
            }
            true
        } else {
            BeautyLog.logWarn(TAG, "downLoadSkinPartLightEffect: failed")
            false
        }
    }

    /**
     * Suspends the caller until the launched job ends. The per-topic coroutines started by
     * prepareDownloadSkinEffectTask run on scope rather than as children of this job, so they may
     * still be running when "finish" is logged.
     */
    suspend fun prepare() {
        val requireSkinData = dataSource.requiredTypeNames.contains("skin")
        val requireFlatData = dataSource.requiredTypeNames.contains("flat")
        BeautyLog.logInfo(TAG, "prepare: start, requireSkinData=$requireSkinData, requireFlatData=$requireFlatData")
        scope.launch {
            prepareRemoteEffect()
            if(requireSkinData) {
                // Runs only after prepareRemoteEffect returns, so prepareStateFlow turns Ready
                // after the buffing and part-light flows are set.
                prepareLocalFaceEffect()
            }
            if (requireFlatData) {
                prepareDownloadBodyEffect()
            }
        }.join()
        BeautyLog.logInfo(TAG, "prepare: finish")
    }

    /**
     * Checks requiredTypeNames again on its own. The order matters: buffing data first, then the
     * skin topic tasks, then the part-light effect.
     */
    private suspend fun prepareRemoteEffect() {
        if (!dataSource.requiredTypeNames.contains("skin")) {
            BeautyLog.logWarn(TAG, "prepareRemoteEffect: ignore, requireSkinDataByComponent=false")
            return
        }
        BeautyLog.logInfo(
            TAG,
            "prepareRemoteEffect: prepareBuffingDatas --> prepareDownloadSkinEffect --> preparePartLightEffect"
        )
        prepareBuffingDatas()
        scope.launch {
            prepareDownloadSkinEffectTask()
        }.join()
        preparePartLightEffect()
    }


    private suspend fun prepareDownloadSkinEffectTask() {
        // A Server skin source yields no topics. Otherwise "Opacity", Topics.ColorAdjust and
        // Topics.Tooth each use the first filter effect of their config, and a topic with no
        // config or no effect is skipped.
        val topics = if (dataSource.getEffectStatus("skin") == EffectSource.Server) {
            emptySet<String>()
        } else {
            setOf(
                "Opacity"
                , Topics.ColorAdjust
                , Topics.Tooth
            )
        }
        topics.forEach { topic->
            // A topic the skin list has no group for uses the buffing item of that topic (the
            // local default 磨皮 for "Opacity"), whose package falls back to the bundled asset.
            (dataSource.skinFlow.value?.firstOrNull { it.bid == topic }?.emoticonsList?.firstOrNull()
                ?: buffingFlow.value?.firstOrNull { it.topicName == topic })?.let {skinEffect->
                //异步下
                scope.launch {
                    // Each topic runs in its own coroutine on scope, so the topics download
                    // concurrently and the join in prepareRemoteEffect does not wait for them.
                    prepareUseSkinEffect(skinEffect)
                }
            }
        }
    }

    /**
     * Falls back in three cases: the group list is null, no group has bid "buffing", or that
     * group's list is null. The fallback is the local defaults unless the skin source is Server,
     * in which case it emits null.
     */
    fun prepareBuffingDatas() {
        val allList = dataSource.skinFlow.value
        if (allList != null) {
            val group = allList.firstOrNull { it.bid == "buffing" }
            if (group != null) {
                val buffingList = group.emoticonsList
                if (buffingList != null) {
                    // This changes the ServerEffect objects inside the repository's group list in
                    // place.
                    buffingList.forEach { it.isBeauty = true }
                    buffingFlow.tryEmit(buffingList)
                    BeautyLog.logInfo(TAG,"prepareBuffingDatas: buffingList=${buffingList.format()}")
                    return
                }
            }
            val isSourceOfServer = dataSource.getEffectStatus("skin") == EffectSource.Server
            BeautyLog.logWarn(TAG,"prepareBuffingDatas: not found bid [buffing], isSourceServer=$isSourceOfServer")
            if (!isSourceOfServer) {
                setDefaultBuffingDatas()
            } else {
                buffingFlow.tryEmit(null)
            }
            return
        }

        val isSourceOfServer = dataSource.getEffectStatus("skin") == EffectSource.Server
        BeautyLog.logWarn(TAG,"prepareBuffingDatas: not ovo skinEffectGroup data, isSourceServer=$isSourceOfServer")
        if (!isSourceOfServer) {
            setDefaultBuffingDatas()
        } else {
            buffingFlow.tryEmit(null)
        }
    }

    /**
     * Always builds the list in a fixed order: soft opacity, clear, skin.
     */
    private fun setDefaultBuffingDatas() {
        val defaultList = ArrayList<ServerEffect>()
        defaultList.add(defaults.localSoftOpacityTopic)
        defaultList.add(defaults.localClearTopic)
        defaultList.add(defaults.localSkinTopic)
        buffingFlow.tryEmit(defaultList)
        BeautyLog.logInfo(TAG,"setDefaultBuffingDatas: ${buffingFlow.value?.format()}")
    }

    /**
     * Returns early on its own when "flat" is not required, then waits for the body task to
     * finish.
     */
    private suspend fun prepareDownloadBodyEffect() {
        if (!dataSource.requiredTypeNames.contains("flat")){
            BeautyLog.logWarn(TAG,"prepareDownloadBodyEffect: ignore")
            return
        }
        BeautyLog.logInfo(TAG,"prepareDownloadBodyEffect")
        scope.launch {
            prepareDownloadBodyTask()
        }.join()
    }

    /**
     * Downloads the whole-body effect of the simple face lists, old and new, so its path is ready.
     */
    private suspend fun prepareDownloadBodyTask() {
        dataSource.findBodyEffectAndDownload(dataSource.stickerFlow.value)
        dataSource.findBodyEffectAndDownload(dataSource.newSimpleFaceList.value)
    }

    suspend fun reloadBodyEffect() {
        prepareDownloadBodyTask()
    }

    /**
     * 兼容本地部分高光成品,下载高光effect，和下载美颜效果属于不同步骤
     * 使用成品本地资源
     */
    private suspend fun preparePartLightEffect() {
        // An expandJson of {"isHighlightItem":1} matches. An expandJson of "{}" gives optInt's
        // default 0, and text that fails to parse counts as no match.
        val partLightEffectList = dataSource.skinFlow.value?.let { list ->
            list.firstOrNull { group -> group.bid == "brighten" }?.let { group ->
                group.emoticonsList.firstOrNull {
                    try {
                        JSONObject(it.expandJson).optInt("isHighlightItem") == 1
                    } catch (e: Exception) {
                        false
                    }
                }
            }
        }
        val isSourceOfServer = dataSource.getEffectStatus("skin") == EffectSource.Server
        val localPartLightEffectSavedPath = EffectPaths.getSkinDirPath("partially_highlight")
        BeautyLog.logInfo(
            TAG,
            "preparePartLightEffect: find partLight item=${partLightEffectList?.toSimpleString()}, isSourceServer=$isSourceOfServer"
        )

        partLightEffectFlow.tryEmit(partLightEffectList)

        // With no item or an empty url, a Server source leaves no path. Otherwise the code prefers
        // an existing partially_highlight dir, and if there is none it unzips the asset into the
        // yf1 path of the local default effect.
        if(partLightEffectList == null || partLightEffectList.url.isNullOrEmpty()) {
            //如果是兜底配置就用也用本地信息
            if(isSourceOfServer){
                partLightPathFlow.value = null
            } else{
                val localPLE = defaults.localPartLightServerEffect
                if(!localPartLightEffectSavedPath.isNullOrEmpty()){
                    partLightPathFlow.value = localPartLightEffectSavedPath
                } else {
                    val filePath = EffectPaths.getSkinYf1Path(localPLE.id.toString(), localPLE.name, localPLE.md5)
                    unzipAsset("effect/partially_highlight.zip", filePath)

                    partLightPathFlow.value = filePath
                }
            }
        } else {
            val path = EffectPaths.getSkinYf1Path(partLightEffectList.id.toString(), partLightEffectList.name, partLightEffectList.md5)
            val cacheUrl = SharedPrefsUtils.getDefaultPreferences().getString(PL_URL, null)
            BeautyLog.logInfo(TAG, "mLastPartLightEffectUrl: get=$cacheUrl")
            // 地址未变且本地资源有效时无需下载
            val needDownLoad = partLightEffectList.url != cacheUrl || !EffectUtils.isEffectResourceValid(path)

            // A download is needed when the URL differs from PL_URL or the files are invalid. For
            // example, the same URL with a deleted dir still downloads.
            if (needDownLoad) {
                val success = downLoadSkinPartLightEffect(partLightEffectList)
                if (!success) {
                    if(!localPartLightEffectSavedPath.isNullOrEmpty()){
                        partLightPathFlow.value = localPartLightEffectSavedPath
                    }else{
                        unzipAsset("effect/partially_highlight.zip", path)
                        partLightPathFlow.value = path
                    }
                } else {
                    // The androidx edit extension writes with apply by default. PL_URL is saved
                    // only after a download succeeds.
                    SharedPrefsUtils.getDefaultPreferences().edit {
                        putString(PL_URL, partLightEffectList.url)
                        BeautyLog.logInfo(TAG, "mLastPartLightEffectUrl: set=${partLightEffectList.url}")
                    }
                    partLightPathFlow.value = path
                }
            } else {
                partLightPathFlow.value = path
            }
        }
        // Logs whichever path the branches above left in partLightPathFlow.
        BeautyLog.logInfo(TAG,"preparePartLightEffect: final path=${partLightPathFlow.value}")
    }
}
