/*
 * Extension helpers on ServerEffect and EffectGroup that resolve an effect's local resource path,
 * downloading the resource when no usable cached copy exists, and that read flags from the
 * effect's expandJson. downloadEffect first checks the typed cache location. It then checks an
 * untyped location, which it moves into the typed one. Only after both miss does it download
 * through the IFileDownloadProvider, suspending until the callback reports the outcome.
 * Virtual-background resources go through VirBgResFileUtils instead. The expandJson readers turn
 * malformed or missing JSON into false or null rather than throwing.
 */
package tv.athena.live.beauty.utils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import org.json.JSONObject

import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.effect.SpecialEffectsPackType
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect

import unnamed.BeautyLog
import unnamed.EffectCacheType
import unnamed.EffectConverter
import unnamed.EffectPaths
import unnamed.FileDownloadRequest
import unnamed.PathChecker
import unnamed.ServerEffectDownloadCallback
import unnamed.copyPath
import unnamed.deleteFile

// 下载被抠图属性通用抽出
suspend fun ServerEffect.downloadEffect(
    effectCacheType: EffectCacheType,
    downloadProvider: IFileDownloadProvider,
    forceDownLoad: Boolean
): String? {
    BeautyLog.logInfo("ServerEffectExt", "ServerEffect.downloadEffect $this")
    val effectId = id.toString()

    // Two cache probes: one path is keyed by effectCacheType and useType, the other has no cache
    // type. Both are computed before any decision so the log below can report them.
    val hasDownLoadWithType = EffectPaths.isResourceValid(effectCacheType, effectId, name, md5, useType)
    val hasDownLoadNoType = PathChecker.exists(EffectPaths.getEffectFilePath(useType, effectId, name, md5))

    BeautyLog.logInfo("ServerEffectExt",
        "[downloadEffect] effect:" + this + ", effectCacheType:" + effectCacheType + ", forceDownLoad:" + forceDownLoad
            + ", hasDownLoadWithType:" + hasDownLoadWithType + ", hasDownLoadNoType:" + hasDownLoadNoType)

    // forceDownLoad bypasses both caches and always downloads; otherwise a typed hit wins over an
    // untyped one.
    if (!forceDownLoad && (hasDownLoadWithType || hasDownLoadNoType)) {
        if (hasDownLoadWithType) {
            val path = EffectPaths.getResourcePath(effectCacheType, effectId, name, md5, useType)
            BeautyLog.logInfo("ServerEffectExt", "[downloadEffect] is exists path:" + path)
            return path
        } else if (hasDownLoadNoType) {
            BeautyLog.logInfo("ServerEffectExt", "[downloadEffect] hasDownLoadNoType, do copy "
                + EffectPaths.getEffectFilePath(useType, effectId, name, md5)
                + " to new dir " + EffectPaths.getResourcePath(effectCacheType, effectId, name, md5, useType) + " and delete origin")
            // An untyped copy was found: copy it into the typed location, delete the whole untyped
            // effect folder, then call this function again so the typed check runs against the
            // moved files.
            copyPath(EffectPaths.getEffectFilePath(useType, effectId, name, md5), EffectPaths.getResourcePath(effectCacheType, effectId, name, md5, useType))
            deleteFile(File(EffectPaths.getEffectDirPath(useType, effectId)), false)
            BeautyLog.logInfo("ServerEffectExt", "[downloadEffect] after effectId:" + effectId + " in new dir, do downloadEffect again")
            return downloadEffect(effectCacheType, downloadProvider, forceDownLoad)
        }
        return null
    }

    // Bridges the callback-based download into the coroutine. It suspends until the continuation
    // handed to ServerEffectDownloadCallback is resumed with the result, and cancelling the
    // coroutine ends the wait.
    val isSuccess = suspendCancellableCoroutine<Boolean> {
        downloadProvider.downloadFile(
            FileDownloadRequest(
                EffectPaths.buildZipName(effectId, name, md5),
                EffectPaths.getEffectFolder(effectCacheType, effectId, useType),
                url
            ),
            ServerEffectDownloadCallback(it, this@downloadEffect)
        )
    }
    // On success the typed resource path is computed on the IO dispatcher and returned; a failed
    // download yields null.
    return if (isSuccess) withContext(Dispatchers.IO) {
        EffectPaths.getResourcePath(effectCacheType, effectId, name, md5, useType)
    } else {
        null
    }
}

suspend fun ServerEffect.downloadVirBgFileRes(
    effectCacheType: EffectCacheType,
    downloadProvider: IFileDownloadProvider
): String? {
    // Converts this effect to an EffectPack and returns only the path of the first background file
    // found, or null when loading or downloading produced nothing.
    val bgResFile = VirBgResFileUtils.loadVirBgResFile(effectCacheType, EffectConverter.toEffectPack(this), downloadProvider)
    return bgResFile?.bgFilePath
}

/**
 * Linear scan that returns the first emoticon whose id matches; a null emoId never matches, so the
 * result is null.
 */
fun EffectGroup.findEmoticonById(emoId: Int?): ServerEffect? {
    for (index in emoticonsList) {
        val id = index.id
        if (emoId != null && id == emoId) {
            return index
        }
    }
    return null
}

fun ServerEffect.isBody811Group(): Boolean {
    // Matches only the two exact group ids shown; a null groupBid gives false.
    return groupBid != null && (groupBid == "body811" || groupBid == "body811300")
}

/** A body-shaping parameter is one from the body groups. */
fun ServerEffect.isBodyParam(): Boolean = isBody811Group()

/** Whether a face item's category id names a body group. */
fun String?.isBodyEffect(): Boolean = this == "body811" || this == "body811300"

fun ServerEffect.isWholeBodyEffect(): Boolean {
    return try {
        // True only when expandJson is non-empty, parses as an object and has isWholeBody equal to
        // 1. For example, {"isWholeBody":0} or an absent key gives false, and invalid JSON is
        // caught and also gives false.
        expandJson?.takeIf { it.isNotEmpty() }?.let {
            JSONObject(it).optInt("isWholeBody") == 1
        } ?: false
    } catch (e: Exception) {
        false
    }
}

fun ServerEffect.isMattingBgVideoRes(): Boolean {
    var isVideo = false
    try {
        // A null expandJson leaves the result false. An empty or invalid string makes JSONObject
        // throw, which is logged and also gives false, and a missing isVideo key reads as false.
        expandJson?.let {
            val jsonObject = JSONObject(it)
            isVideo = jsonObject.optBoolean("isVideo")
        }
    } catch (e: Exception) {
        BeautyLog.logErrorWithThrowable("ServerEffectExt", "[isMattingBgVideoRes] $name parse expandJson:$expandJson error", e)
    }
    return isVideo
}

fun ServerEffect.parseSpecialEffectsPackType(): SpecialEffectsPackType? {
    try {
        if (!expandJson.isNullOrEmpty()) {
            val jsonObject = JSONObject(expandJson!!)
            // optString gives an empty string for a missing key, so toInt throws and the catch
            // leads to null. A numeric string is compared against each enum value in turn, and an
            // unmatched number also falls through to null.
            val filterTypeString = jsonObject.optString("specialEffectsPackType")
            val filterTypeLong = filterTypeString.toInt()
            if (filterTypeLong == SpecialEffectsPackType.background_replacement_video.value) {
                return SpecialEffectsPackType.background_replacement_video
            }
            if (filterTypeLong == SpecialEffectsPackType.background_replacement_image.value) {
                return SpecialEffectsPackType.background_replacement_image
            }
            if (filterTypeLong == SpecialEffectsPackType.segment_keying.value) {
                return SpecialEffectsPackType.segment_keying
            }
            if (filterTypeLong == SpecialEffectsPackType.green_bg_replacement.value) {
                return SpecialEffectsPackType.green_bg_replacement
            }
            if (filterTypeLong == SpecialEffectsPackType.green_segment_keying.value) {
                return SpecialEffectsPackType.green_segment_keying
            }
        }
    } catch (ex: Exception) {
        BeautyLog.logError("parseSupportEffectPackType", "parse face delvalue json error")
    }
    return null
}

fun ServerEffect.parseUseBgEffectType(): SpecialEffectsPackType? {
    // Defaults to image replacement and switches to video only when isMattingBgVideoRes reports
    // isVideo, so the result is never null.
    var useBgEffectType = SpecialEffectsPackType.background_replacement_image
    if (this.isMattingBgVideoRes()) {
        useBgEffectType = SpecialEffectsPackType.background_replacement_video
    }
    BeautyLog.logInfo("ServerEffectExt", "parseUseBgEffectType useBgEffectType=${useBgEffectType}")
    return useBgEffectType
}
