/*
 * Finds, downloads and, for encrypted packs, unpacks virtual-background effect packs, then locates
 * the background file inside them. loadVirBgResFile goes through loadMultipleVirBgResFile, which
 * tries loadParsedResFiles on cached files first. Only on a null result does it fall back to
 * downAndLoadVirBgResFile, which downloads and then calls loadParsedResFiles again.
 * checkHasDownLoad decides whether a cached pack counts as present, and parseResFile turns a
 * resource directory into a list holding at most one BgResFile. A useType of 1 routes a pack
 * through the yf1 file and EncryptionCore, while other values use an extracted directory.
 */
package tv.athena.live.beauty.utils

import android.text.TextUtils

import com.yy.yfile.YFileImpl

import java.util.Objects

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

import tv.athena.live.beauty.core.api.IFileDownloadProvider
import tv.athena.live.beauty.core.bean.EffectPack
import tv.athena.live.beauty.core.encryption.EncryptionCore

import unnamed.BeautyLog
import unnamed.BgResFile
import unnamed.EffectCacheType
import unnamed.EffectDownloadCallback
import unnamed.EffectPaths
import unnamed.FileDownloadRequest
import unnamed.FileUtils

object VirBgResFileUtils {

    suspend fun downAndLoadVirBgResFile(
        effectCacheType: EffectCacheType,
        effectPack: EffectPack,
        downloadProvider: IFileDownloadProvider
    ): ArrayList<BgResFile>? {
        BeautyLog.logInfo("VirBgResFileUtils", "[downAndLoadVirBgResFile] start download effectPack = $effectPack")
        val isSuccess = suspendCancellableCoroutine<Boolean> {
            // The file name requested from the provider depends on useType: 0 downloads under the
            // zip name and any other value under the yf1 name. Both names are built from the same
            // id, policy name and md5.
            val zipName = if (effectPack.effect.useType == 0) {
                EffectPaths.buildZipName(
                    effectPack.effectId,
                    effectPack.policyName,
                    effectPack.md5
                )
            } else {
                EffectPaths.buildYf1Name(
                    effectPack.effectId,
                    effectPack.policyName,
                    effectPack.md5
                )
            }
            // The continuation is wrapped in ContinuationCallback and passed, with the pack and
            // cache type, to EffectDownloadCallback; the coroutine stays suspended until a Boolean
            // comes back through it.
            downloadProvider.downloadFile(
                FileDownloadRequest(
                    zipName,
                    EffectPaths.getEffectFolder(
                        effectCacheType,
                        effectPack.effectId,
                        effectPack.effect.useType
                    ), effectPack.url
                ),
                EffectDownloadCallback(ContinuationCallback(it),
                    effectPack,
                    effectCacheType)
            )
        }
        // After a successful download the cache is checked and parsed on the IO dispatcher; a
        // failure is logged and returns null without parsing.
        return if (isSuccess) {
            withContext(Dispatchers.IO) {
                loadParsedResFiles(effectCacheType, effectPack)
            }
        } else {
            BeautyLog.logError("VirBgResFileUtils", "[downloadEffect] not downSuc ")
            null
        }
    }

    suspend fun loadParsedResFiles(
        effectCacheType: EffectCacheType,
        effectPack: EffectPack
    ): ArrayList<BgResFile>? {
        // Returns null when checkHasDownLoad rejects the cache, which is what makes
        // loadMultipleVirBgResFile fall back to downloading.
        val hasDownLoad = checkHasDownLoad(effectCacheType, effectPack)
        if (!hasDownLoad) {
            return null
        }
        // 非加密的 或 yf1文件解密完的，走loadMultipleVirBgResFile
        if (effectPack.effect.useType != 1 || effectPack.isQueryNeeded) {
            BeautyLog.logInfo("VirBgResFileUtils", "loadMultipleVirBgResFile start parseResFile")
            val resDir = EffectPaths.getResourcePath(effectCacheType, effectPack.effectId, effectPack.policyName, effectPack.md5, effectPack.effect.useType)
            return parseResFile(resDir)
        } else {
            // 加密的特效包，先解密再降级到loadMultipleVirBgResFile
            effectPack.queryUseEncryptResource()
            val resDir = EffectPaths.getResourcePath(effectCacheType, effectPack.effectId, effectPack.policyName, effectPack.md5, effectPack.effect.useType)
            val out = EffectPaths.getYf1Path(effectCacheType, effectPack.effectId, effectPack.policyName, effectPack.md5, effectPack.effect.useType)
            EncryptionCore.unpack(resDir, out, effectPack.externalKey, effectPack.internalKey)
            BeautyLog.logInfo("VirBgResFileUtils", "loadMultipleVirBgResFile filePath = $out, should encry unpack")
            BeautyLog.logInfo("VirBgResFileUtils", "loadMultipleVirBgResFile start parseResFile")
            val parseResDir = EffectPaths.getResourcePath(effectCacheType, effectPack.effectId, effectPack.policyName, effectPack.md5, effectPack.effect.useType)
            return parseResFile(parseResDir)
        }
    }

    /**
     *  缓存特效包的有效性验证
     */
    fun checkHasDownLoad(effectCacheType: EffectCacheType, effectPack: EffectPack): Boolean {
        BeautyLog.logInfo("VirBgResFileUtils", "checkHasDownLoad $effectPack")
        val effect = effectPack.effect
        // For useType 1 an empty md5 is always a miss, and a non-empty md5 counts as present as
        // soon as the yf1 file exists, without parsing it.
        if (effect.useType == 1 && TextUtils.isEmpty(effectPack.md5)) {
            return false
        } else {
            if (effect.useType == 1 && !TextUtils.isEmpty(effectPack.md5)) {
                val zipFilePath = EffectPaths.getYf1Path(effectCacheType, effectPack.effectId, effectPack.policyName, effectPack.md5, effect.useType)
                val result = FileUtils.fileExists(zipFilePath)
                BeautyLog.logInfo("VirBgResFileUtils", "checkHasDownLoad zipFilePath = $zipFilePath, result = $result")
                return result
            } else {
                // Other useTypes need the resource directory to exist and to contain a background
                // file found by parseResFile; an existing directory without one still counts as
                // not downloaded.
                val resDir = EffectPaths.getResourcePath(effectCacheType, effectPack.effectId, effectPack.policyName, effectPack.md5, effect.useType)
                BeautyLog.logInfo("VirBgResFileUtils", "checkEffectResource1 resDir = $resDir")
                if (TextUtils.isEmpty(resDir)) {
                    BeautyLog.logError("VirBgResFileUtils", "checkEffectResource error resDir empty")
                    return false
                }
                val file = YFileImpl.exitDir(resDir)
                return if (!file) {
                    BeautyLog.logInfo("VirBgResFileUtils", "checkEffectResource file not exists")
                    return false
                } else {
                    val virBgResFileList = parseResFile(resDir)
                    BeautyLog.logInfo("VirBgResFileUtils", "checkEffectResource virBgResFileList=${virBgResFileList}")
                    virBgResFileList.isNotEmpty()
                }
            }
        }
    }

    suspend fun loadMultipleVirBgResFile(
        effectCacheType: EffectCacheType,
        effectPack: EffectPack,
        downloadProvider: IFileDownloadProvider
    ): ArrayList<BgResFile>? {
        BeautyLog.logInfo("VirBgResFileUtils", "[loadMultipleVirBgResFile] start load pack = $effectPack")
        // Runs on IO. The elvis operator means a cache hit never triggers a download, while any
        // null from the cache path does, including one caused by an unusable cached folder.
        return withContext(Dispatchers.IO) {
            loadParsedResFiles(effectCacheType, effectPack)
                ?: downAndLoadVirBgResFile(effectCacheType, effectPack, downloadProvider)
        }
    }

    fun parseResFile(filePath: String): ArrayList<BgResFile>{
        // Empty input returns an empty list. A trailing slash is trimmed before the lookup, so
        // "/cache/pack/" becomes "/cache/pack".
        var path = filePath
        if (TextUtils.isEmpty(path)) {
            BeautyLog.logError("VirBgResFileUtils", "parseResFile error filePath empty")
            return ArrayList()
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length - 1)
        }
        val virBgFileList = ArrayList<BgResFile>()

        // YFileImpl looks up the file marked with the symbol background under the directory. When
        // none is found the list stays empty; otherwise it holds exactly that one path.
        val targetPath = YFileImpl.getSpecialFileBySymbol(path, "background")
        BeautyLog.logInfo("VirBgResFileUtils", "parseResFile target Path $targetPath")
        if (TextUtils.isEmpty(targetPath)) {
            BeautyLog.logError("VirBgResFileUtils", "parseResFile error not find targetPath")
            return virBgFileList
        }
        virBgFileList.add(BgResFile(Objects.requireNonNull(targetPath)))

        return virBgFileList
    }

    suspend fun loadVirBgResFile(
        effectCacheType: EffectCacheType,
        effectPack: EffectPack,
        downloadProvider: IFileDownloadProvider
    ): BgResFile? {
        val bgResFiles = loadMultipleVirBgResFile(effectCacheType, effectPack, downloadProvider)
        // Only the first entry is used; an empty or null list gives null.
        return bgResFiles?.firstOrNull()
    }
}
