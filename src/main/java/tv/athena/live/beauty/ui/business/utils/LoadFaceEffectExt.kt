/*
 * Builds a FaceEffect from a ServerEffect by locating its parsed EffectFile. loadFaceEffect asks
 * loadFaceEffectFile for the file and wraps it. loadFaceEffectFile sends the effect with id -10086
 * to a skin directory chosen by getCurOutDefaultFaceEffectSentinelPath. Every other effect goes
 * through LoadEffectUtils under CacheDir.ShapeCache, with a download if needed. A null file at any
 * step gives a null FaceEffect.
 */
package tv.athena.live.beauty.ui.business.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BeautyLog
import unnamed.CacheDir
import unnamed.EffectConverter
import unnamed.EffectFile
import unnamed.EffectPaths
import unnamed.EffectStateSource
import unnamed.FaceEffect
import unnamed.LogHelper

private const val TAG = "LoadFaceEffectExt"

object LoadFaceEffectExt {
suspend fun loadFaceEffect(
    effect: ServerEffect,
    effectService: IVideoEffectService,
    beautySource: EffectStateSource?,
    beautyMode: BeautyMode,
    downloadProvider: IFileDownloadProvider,
    custom: Boolean
): FaceEffect? {
    val file: EffectFile? = loadFaceEffectFile(effect, effectService, beautySource, beautyMode, downloadProvider)
    // run makes the loaded EffectFile the receiver, so this is that file, and a null file skips
    // construction entirely.
    val result: FaceEffect? = file?.run {
        // With custom set, fontId is -1 and the name gets the 自定义 prefix, while fontGroupId keeps
        // effect.id either way. initMixedValue then receives faceDelValue, minValue and maxValue.
        FaceEffect(
            //自定义和推荐，groupid给默认
            effectId = if (custom) -1 else effect.id,
            ovoId = effect.id,
            effectName = if (custom) "自定义" + effect.name else effect.name,
            effectFile = this
        ).also { it.initMixedValue(effect.getFaceDelValue(), effect.minValue, effect.maxValue) }

    }
    return result
}

// Picks the default face parameter path from the beauty mode or the local default effect's md5.
suspend fun getCurOutDefaultFaceEffectSentinelPath(
    effect: ServerEffect,
    beautySource: EffectStateSource?,
    beautyMode: BeautyMode
) : String? {
    // In Default mode the result depends only on beautySource.isFaceWhiteConfig(), and a null beautySource
    // counts as false and picks deafault_face.
    if(beautyMode == BeautyMode.Default) {
        var isFaceWhiteConfig = beautySource?.isFaceWhiteConfig() ?: false
        LogHelper.logBoolean("[getCurOutDefaultFaceEffectSentinelPath] isFaceWhiteConfig:", TAG, isFaceWhiteConfig)
        return if (isFaceWhiteConfig) {
            EffectPaths.getSkinDirPath("deafault_face_white")
        } else{
            EffectPaths.getSkinDirPath("deafault_face")
        }
    }

    // Outside Default mode, id -10086 with md5 local_md5 maps to deafault_face and with
    // old_local_md5 to deafault_face_white. Any other effect falls back to deafault_face after a
    // warning.
    var isLocalDefaultFace = effect.id == -10086 && effect.md5 == "local_md5"
    var isLocalDefaultFaceOld = effect.id == -10086 && effect.md5 == "old_local_md5"
    BeautyLog.logInfo(TAG, "[getCurOutDefaultFaceEffectSentinelPath] isLocalDefaultFace:${isLocalDefaultFace}, isLocalDefaultFaceOld=${isLocalDefaultFaceOld}")
    if(isLocalDefaultFace){
        return EffectPaths.getSkinDirPath("deafault_face")
    }else if (isLocalDefaultFaceOld){
        return EffectPaths.getSkinDirPath("deafault_face_white")
    }else{
        BeautyLog.logWarn(TAG, "[getCurOutDefaultFaceEffectSentinelPath]: not hit default param")
        return EffectPaths.getSkinDirPath("deafault_face")
    }
}

suspend fun loadFaceEffectFile(effect: ServerEffect,
                                       effectService: IVideoEffectService,
                                       beautySource: EffectStateSource?,
                                       beautyMode: BeautyMode,
                                       downloadProvider: IFileDownloadProvider): EffectFile? {
    // Only effects with id -10086 try the local path. When that path comes back null or empty,
    // they fall through to the pack loading below.
    if(effect.id == -10086){
        // 默认参数离线版本
        var fontParamLocalPath = getCurOutDefaultFaceEffectSentinelPath(effect, beautySource, beautyMode)
        if(!fontParamLocalPath.isNullOrEmpty()){
            // Once a non-empty path is found, the parse result is final: a null or empty list
            // returns null and never reaches the download route. The path is resolved a second
            // time inside the IO block, and a null there also returns null.
            return withContext(Dispatchers.IO) {
                val sentinelPath = getCurOutDefaultFaceEffectSentinelPath(effect, beautySource, beautyMode)
                    ?: return@withContext null
                // effect.id is passed as a string, and only the first parsed file is used.
                effectService.parseEffectConfig(sentinelPath, effect.id.toString())?.getOrNull(0)
            }
        }
    }

    // All other effects become an EffectPack and are cached under ShapeCache.
    val effectPack = EffectConverter.toEffectPack(effect)
    return LoadEffectUtils.loadEffectConfigFile(CacheDir.ShapeCache, effectPack, effectService, downloadProvider)
}
}
