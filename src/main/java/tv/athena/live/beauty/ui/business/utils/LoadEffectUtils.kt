/*
 * Resolves an EffectPack to its parsed effect files, trying the local cache first and downloading
 * only when that fails. loadMultipleEffectConfigFile is the entry point. On the IO dispatcher it
 * calls loadEffectPackConfig, which parses files already under the cacheDir resource path or moves
 * them there from the older cacheDir-independent location. When that returns null it falls back to
 * downAndLoadEffectFile, which suspends until the download provider reports a Boolean through the
 * callback. It then runs loadEffectPackConfig again, so downloaded files pass the same validity
 * check before parsing. loadEffectConfigFile narrows the list to its first entry.
 */
package tv.athena.live.beauty.ui.business.utils

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.bean.EffectPack
import tv.athena.live.beauty.utils.ContinuationCallback
import tv.athena.live.videoeffect.api.IVideoEffectService
import unnamed.BeautyLog
import unnamed.CacheDir
import unnamed.DownloadResultCallback
import unnamed.EffectFile
import unnamed.EffectPaths
import unnamed.EffectUtils
import unnamed.FileDownloadRequest
import unnamed.copyPath
import unnamed.deleteFile

object LoadEffectUtils {
    const val TAG = "LoadEffectUtils"

    /**
     * Returns null only when neither the cacheDir resource path nor the older effect file path
     * holds a valid resource; callers treat that null as the signal to download.
     */
    private fun loadEffectPackConfig(
        cacheDir: CacheDir,
        pack: EffectPack,
        service: IVideoEffectService
    ): List<EffectFile>? {
        val path = EffectPaths.getResourcePath(
            cacheDir,
            pack.effectId,
            pack.policyName,
            pack.md5,
            pack.effect.useType
        )
        BeautyLog.logInfo(TAG, "loadEffectPackConfig path = $path")
        // The path and the validity check use the same five keys, so a pack with a different md5
        // or policyName looks at a different resource and finds nothing cached.
        if (EffectPaths.isResourceValid(
                cacheDir,
                pack.effectId,
                pack.policyName,
                pack.md5,
                pack.effect.useType
            )
        ) {
            // The parsed list is returned as it is, so a null from parseEffectConfig goes up
            // unchanged and makes loadMultipleEffectConfigFile try a download.
            val effectFiles = service.parseEffectConfig(
                EffectPaths.getResourcePath(
                    cacheDir,
                    pack.effectId,
                    pack.policyName,
                    pack.md5,
                    pack.effect.useType
                ), pack.effectId
            )
            BeautyLog.logInfo(TAG, "[loadEffectConfigFile] in effectCacheType:$cacheDir success, file=$effectFiles")
            return effectFiles
        } else if (EffectUtils.isEffectResourceValid(
                EffectPaths.getEffectFilePath(
                    pack.effect.useType,
                    pack.effectId,
                    pack.policyName,
                    pack.md5
                )
            )
        ) {
            BeautyLog.logInfo(
                TAG,
                "[loadEffectConfigFile] do copy ${
                    EffectPaths.getEffectFilePath(
                        pack.effect.useType,
                        pack.effectId,
                        pack.policyName,
                        pack.md5
                    )
                } " +
                        "to new dir ${
                            EffectPaths.getResourcePath(
                                cacheDir,
                                pack.effectId,
                                pack.policyName,
                                pack.md5,
                                pack.effect.useType
                            )
                        } " +
                        "and delete origin"
            )
            //如果缓存存在原有的容器里，则copy到新的容器中
            copyPath(
                EffectPaths.getEffectFilePath(
                    pack.effect.useType,
                    pack.effectId,
                    pack.policyName,
                    pack.md5
                ),
                EffectPaths.getResourcePath(
                    cacheDir,
                    pack.effectId,
                    pack.policyName,
                    pack.md5,
                    pack.effect.useType
                )
            )
            // The copy runs before the delete, so the files always exist in at least one place.
            // The delete removes the whole directory for useType and effectId, not only this md5.
            deleteFile(File(EffectPaths.getEffectDirPath(pack.effect.useType, pack.effectId)), false)
            BeautyLog.logInfo(TAG, "[loadEffectConfigFile] after effectId:${pack.effectId} in new dir, do loadEffectPackConfig again")
            // Recursing re-runs the validity check on the copied files, so the moved resource is
            // parsed through the first branch instead of being parsed without a check.
            return loadEffectPackConfig(cacheDir = cacheDir, pack = pack, service = service)
        }
        return null
    }

    /**
     * 加载
     */
    suspend fun loadEffectConfigFile(
        cacheDir: CacheDir,
        pack: EffectPack,
        service: IVideoEffectService,
        provider: IFileDownloadProvider
    ): EffectFile? {
        // Yields null both when loading fails and when the parsed list is empty.
        return loadMultipleEffectConfigFile(cacheDir, pack, service, provider)?.getOrNull(0)
    }

    suspend fun loadMultipleEffectConfigFile(
        cacheDir: CacheDir,
        pack: EffectPack,
        service: IVideoEffectService,
        provider: IFileDownloadProvider
    ): List<EffectFile>? {
        BeautyLog.logInfo(TAG, "[loadMultipleEffectConfigFile] start load pack = $pack")
        // Both the cache lookup and the download fallback run inside Dispatchers.IO, because the
        // checks, copy, delete and parse all touch the file system.
        return withContext(Dispatchers.IO) {
            loadEffectPackConfig(cacheDir, pack, service)
                ?: downAndLoadEffectFile(cacheDir, pack, service, provider)
        }
    }

    suspend fun downAndLoadEffectFile(
        cacheDir: CacheDir,
        pack: EffectPack,
        service: IVideoEffectService,
        provider: IFileDownloadProvider
    ) : List<EffectFile>? {
        BeautyLog.logInfo(TAG, "[downAndLoadEffectFile] start download pack: $pack")
        // Suspends until ContinuationCallback resumes with the download outcome. Cancelling the
        // caller's coroutine ends this wait with a CancellationException.
        val success = suspendCancellableCoroutine<Boolean> {
            val callback = ContinuationCallback(it)
            // useType 0 downloads under the zip name, and any other value, such as 1, uses the yf1
            // name. Both names are keyed by effectId, policyName and md5.
            val fileName = if(pack.effect.useType == 0){
                EffectPaths.buildZipName(pack.effectId, pack.policyName, pack.md5)
            }else{
                EffectPaths.buildYf1Name(pack.effectId, pack.policyName, pack.md5)
            }
            BeautyLog.logInfo(TAG, "[downAndLoadEffectFile] start download fileName : $fileName")
            // The target folder depends on cacheDir, effectId and useType, while md5 and
            // policyName are carried only in fileName.
            provider.downloadFile(FileDownloadRequest(
                fileName,
                EffectPaths.getEffectFolder(
                    cacheDir,
                    pack.effectId,
                    pack.effect.useType
                ),
                pack.url
            ), DownloadResultCallback(callback, pack, cacheDir))
        }
        // A failed download returns null without touching the cache, so the next call starts again
        // with the cache lookup.
        if (!success) {
            return null
        }
        // The reload goes through the validity check again, so a download that reports success but
        // leaves an invalid resource still yields null.
        return withContext(Dispatchers.IO) {
            loadEffectPackConfig(cacheDir, pack, service)
        }
    }
}
