/*
 * Tracks whether a server-provided matting effect's resource is already on disk. The download type
 * starts from the effect's hasDownload flag. refreshDownloadState re-checks the cache, writes the
 * result back into serverEffect.hasDownload and sets downloadType to match, so the effect object
 * and this state stay in agreement.
 */
package unnamed

import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.utils.VirBgResFileUtils

open class EffectDownloadState(val serverEffect: ServerEffect, val resType: MattingResType) {
    var pending = false
    var downloadType =
        if (serverEffect.hasDownload) DownLoadType.IsDownLoaded else DownLoadType.UnDownLoad
    val enabled = true

    fun refreshDownloadState(forceCheck: Boolean) {
        // The disk check is skipped when the effect is already known to be downloaded, unless
        // forceCheck is set.
        if (forceCheck || downloadType == DownLoadType.UnDownLoad) {
            // 3D effects use their own cache directory; every other resource type shares
            // VirBgResCache.
            val cacheDir =
                if (resType == MattingResType.THREED_EFFECT) {
                    CacheDir.VirThreeDimenEffectCache
                } else {
                    CacheDir.VirBgResCache
                }

            serverEffect.hasDownload = if (cacheDir == CacheDir.VirThreeDimenEffectCache) {
                // For 3D effects, only useType 0 builds a resource path from id, name and md5; any
                // other use type passes an empty path to the validity check instead.
                EffectUtils.isEffectResourceValid(
                    if (serverEffect.useType == 0) EffectPaths.getResourcePath(
                        cacheDir,
                        serverEffect.id.toString(),
                        serverEffect.name,
                        serverEffect.md5,
                        serverEffect.useType
                    ) else ""
                )
            } else {
                VirBgResFileUtils.checkHasDownLoad(
                    cacheDir,
                    EffectConverter.toEffectPack(serverEffect)
                )
            }
            // The flag written above is mirrored here, so both views change together.
            downloadType = if (serverEffect.hasDownload) {
                DownLoadType.IsDownLoaded
            } else {
                DownLoadType.UnDownLoad
            }
        }
    }
}
