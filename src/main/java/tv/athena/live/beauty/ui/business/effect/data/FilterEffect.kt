/*
 * Turns a ServerEffect into a loaded BeautyEffect. Each loader converts it to an effect pack and
 * has LoadEffectUtils fetch its config file or files into a cache directory, using the effect
 * service and download provider. loadFilterEffect dispatches on filterType. "1" takes the style
 * filter path, which needs both a primary and a secondary file. Every other value takes the makeup
 * list path. Each loader returns null when the files it needs are not returned.
 */
package tv.athena.live.beauty.ui.business.effect.data

import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.bean.NamePolicy
import tv.athena.live.beauty.core.bean.PackSource
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.utils.LoadEffectUtils
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BeautyEffect
import unnamed.CacheDir
import unnamed.EffectFile
import unnamed.EffectConverter

internal suspend fun loadCommonEffect(
    effect: ServerEffect,
    effectService: IVideoEffectService,
    downloadProvider: IFileDownloadProvider
): BeautyEffect.CommonEffect? {
    // A null file from the loader gives null; otherwise the effect's id and name are wrapped with
    // the file.
    val effectPack = EffectConverter.toEffectPack(effect)
    return LoadEffectUtils.loadEffectConfigFile(
        cacheDir = CacheDir.FilterCache,
        pack = effectPack,
        service = effectService,
        provider = downloadProvider
    )?.let { file ->
        BeautyEffect.CommonEffect(effect.id, effect.name, file)
    }
}

internal suspend fun loadStyleFilterUpEffect(
    effect: ServerEffect,
    effectService: IVideoEffectService,
    downloadProvider: IFileDownloadProvider
): BeautyEffect.ExtendedEffect? {
    val filterUpEffectPack = EffectConverter.toEffectPack(effect)
    // The primary file is fetched first and kept even if it is null, since the secondary check
    // below runs regardless.
    val filterUpEffectFile = LoadEffectUtils.loadEffectConfigFile(
        cacheDir = CacheDir.StyleUpCache,
        pack = filterUpEffectPack,
        service = effectService,
        provider = downloadProvider
    )
    var makeUpEffect: EffectFile? = null
    // The secondary pack is built only when both url2 and md52 are set. Otherwise makeUpEffect
    // stays null, and the function returns null below even if the primary file loaded.
    if (effect.url2 != null && effect.md52 != null) {
        val makeUpEffectPack = EffectConverter.toEffectPack(
            effect,
            firstPack = PackSource.SECONDARY,
            namePolicy = NamePolicy.KEEP
        )
        makeUpEffect = LoadEffectUtils.loadEffectConfigFile(
            cacheDir = CacheDir.StyleUpCache,
            pack = makeUpEffectPack,
            service = effectService,
            provider = downloadProvider
        )
    }
    // Both files are required. For example, a loaded primary file with url2 null still ends in
    // null.
    if (filterUpEffectFile != null && makeUpEffect != null) {
        return BeautyEffect.ExtendedEffect.FilterUpEffect(
            effectId = effect.id,
            name = effect.name,
            filterEffectFile = filterUpEffectFile,
            makeUpEffectFile = makeUpEffect
        )
    }
    return null
}

internal suspend fun loadStyleMakeUpEffect(
    effect: ServerEffect,
    effectService: IVideoEffectService,
    downloadProvider: IFileDownloadProvider
): BeautyEffect.ExtendedEffect? {
    val effectPack = EffectConverter.toEffectPack(effect)
    val effectFileList = LoadEffectUtils.loadMultipleEffectConfigFile(
        cacheDir = CacheDir.StyleUpCache,
        pack = effectPack,
        service = effectService,
        provider = downloadProvider
    )
    // A null list and an empty list both give null, so a returned MakeUpEffectList always holds at
    // least one file.
    if (!effectFileList.isNullOrEmpty()) {
        return BeautyEffect.ExtendedEffect.MakeUpEffectList(
            effectId = effect.id,
            name = effect.name,
            effectFileList = effectFileList
        )
    }
    return null
}

internal suspend fun loadFilterEffect(
    effect: ServerEffect,
    effectService: IVideoEffectService,
    downloadProvider: IFileDownloadProvider
): BeautyEffect.ExtendedEffect? {
    val effectType = effect.filterType
    // This is an exact string match. A null filterType or any other text, such as "01", goes to
    // loadStyleMakeUpEffect.
    return if (effectType == "1") {
        loadStyleFilterUpEffect(effect, effectService, downloadProvider)
    } else {
        loadStyleMakeUpEffect(effect, effectService, downloadProvider)
    }
}
