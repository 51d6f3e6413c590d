/*
 * Turns one world-cup material into a ready local directory. The call either finds the directory
 * already on disk, waits on a download another caller started, or downloads, verifies and unpacks
 * the zip itself. Every path comes from one key built from material id, orientation and md5, so
 * each combination gets its own folder. The manager supplies the lock, the pending map, the md5
 * helper, the download provider and the directory checks. The lock guards only the pending map,
 * and the caller that registers an entry must both complete it and remove it.
 */
package com.yy.yycampro.home.main.beauty.effect

import com.yy.AiWorldCupSrv.domain.pb.nano.WorldCupMaterialPb
import java.io.File
import java.util.Objects
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog
import tv.athena.live.beauty.core.encryption.EncryptionCore
import unnamed.DownloadRequest
import unnamed.LogHelper
import unnamed.LogUtil

/**
 * 确保指定物料已下载并解密完成。
 *
 * 返回值：
 *  - 非 null：物料解密后的目录；
 *  - null：下载/校验/解密失败。
 *
 * 内部策略：
 *  1. 按 [UnicastEffectManager.pickMaterial] 选出本次应下载的物料 + 朝向；
 *  2. [UnicastEffectManager.renderLock] 守护的 [UnicastEffectManager.pendingMaterials] 为每个 pendingKey 维护一个 [CompletableDeferred]，
 *     - owner 调用方：登记新的 Deferred，并在出口处 complete，把并发请求挂到同一份结果上；
 *     - collaborator 调用方：拿到已有 Deferred 后释放锁，在锁外 await 拿布尔结果；若为 true 再 [UnicastEffectManager.isDirReady] 兜底，确保返回时本地目录一定可用；
 *  3. 下载 zip 完成后，计算 md5 与 [WorldCupMaterialPb.WorldCupMaterialData.md5] 比对（忽略大小写），不一致直接 fail；
 *  4. 用 [EncryptionCore] 解密 + 解压到 `{materialDir}/effect_{pendingKey}` 目录；
 *  5. `finally` 统一把结果写进 owner 的 Deferred —— 无论成功、校验失败、下载失败还是异常中断，所有等待者都能拿到确定结果。
 */
internal class EnsureDownloaded(
    private val manager: UnicastEffectManager,
    private val material: WorldCupMaterialPb.WorldCupMaterial,
) {

    /**
     * Returns the unpacked directory path, or null on any failure. Only the caller that registers
     * the Deferred does file or network work; later callers with the same key just await its
     * Boolean.
     */
    suspend fun invoke(
        coroutineScope: CoroutineScope,
    ): String? {
        val picked = manager.pickMaterial(material)
        if (picked == null) {
            KLog.e(TAG, "ensureDownloaded: pickData null or url empty")
            return null
        }
        val data = picked.data
        // A null md5 leaves the key ending in an underscore. It also makes the trimmed expected
        // md5 empty, so both md5 checks further down are skipped.
        val materialId = data.materialId ?: return null
        val md5 = data.md5 ?: ""
        val orientation = picked.orientation
        // Because md5 is part of the key, a changed md5 for the same material and orientation gets
        // a new folder instead of reusing the old one.
        val pendingKey = materialId + "_" + orientation + "_" + md5

        val materialRoot = manager.getMaterialDir()
        val materialDir = materialRoot + File.separator + pendingKey
        // Example: with root R and key K, the zip lives in R/K and the unpacked data in
        // R/K/effect_K.
        val dataDir = materialDir + File.separator + "effect_" + pendingKey

        LogUtil.logInfo("ensureDownloaded: picked ", pendingKey, " + url=", data.resourceUrl, TAG)

        // 快速命中：本地目录已就绪，无需再走 Deferred。
        if (manager.isDirReady(dataDir)) {
            KLog.i(TAG, "ensureDownloaded: already ready, dir=$materialDir")
            return dataDir
        }

        // renderLock 只覆盖 Deferred 登记与出口 remove，真正的下载 IO 都在锁外 await / downloadFile。
        val (deferred, isOwner) = manager.renderLock.withLock {
            val existed = manager.pendingMaterials[pendingKey]
            if (existed != null) {
                KLog.i(TAG, "ensureDownloaded: downloading in progress, wait result, key=$pendingKey")
                existed to false
            } else {
                val fresh = CompletableDeferred<Boolean>()
                manager.pendingMaterials[pendingKey] = fresh
                fresh to true // ownership transfer to caller
            }
        }

        if (!isOwner) {
            // owner 会在出口处把结果写进 deferred；await 出错按失败处理，为 true 时仍用 isDirReady 确认目录可用。
            val ok = runCatching { deferred.await() }.getOrDefault(false)
            if (ok && manager.isDirReady(dataDir)) {
                LogHelper.logInfo("ensureDownloaded: wait download success, key=", pendingKey, TAG)
                return dataDir
            }
            LogUtil.logError("ensureDownloaded: wait download failed, key=", pendingKey, TAG)
            return null
        }

        // Set to true only after unpack and the snapshot both return, so every early return and
        // every exception completes waiters with false.
        var succeed = false
        try {
            val downloadUrl = data.resourceUrl
            // 截断 query/fragment 后再取文件后缀：
            //  - ext 必须非空且 ≤ 8 字符；
            //  - 任意条件不满足降级回 `yf1`。
            val ext = downloadUrl
                ?.substringBefore('?')
                ?.substringBefore('#')
                ?.substringAfterLast('/', "")
                ?.substringAfterLast('.', "")
                ?.takeIf { it.isNotEmpty() && it.length <= 8 }
                ?: "yf1"
            val zipFileName = "$pendingKey.$ext"
            val zipPath = materialDir + File.separator + zipFileName

            // 尝试复用本地已有 zip：md5 一致则跳过下载，不一致则删除本地 zip 后重新下载。
            val trimmedExpectedMd5 = data.md5?.trim().orEmpty()
            var skipDownload = false
            val existingZip = File(zipPath)
            // A leftover zip is reused only when an expected md5 is known; with no md5 the
            // download always runs.
            if (existingZip.exists() && trimmedExpectedMd5.isNotEmpty()) {
                val localMd5 = manager.computeMd5(existingZip)
                if (localMd5.equals(trimmedExpectedMd5, ignoreCase = true)) {
                    skipDownload = true
                    KLog.i(TAG, "ensureDownloaded: local zip md5 matched, skip download, key=$pendingKey")
                } else {
                    KLog.w(
                        TAG,
                        "ensureDownloaded: local zip md5 mismatch, local=$localMd5, expected=$trimmedExpectedMd5, key=$pendingKey",
                    )
                    // A failed delete is ignored, and the downloader then writes to the same path.
                    runCatching { existingZip.delete() }
                }
            }

            val ok = if (skipDownload) {
                true
            } else {
                KLog.i(TAG, "ensureDownloaded: start download, key=$pendingKey, url=$downloadUrl")
                // Suspends until the callback resumes it. The isActive guard keeps a late or
                // repeated callback from resuming a continuation that is already finished or
                // cancelled.
                suspendCancellableCoroutine<Boolean> { cont ->
                    manager.downloadProvider.downloadFile(
                        DownloadRequest(zipFileName, materialDir, Objects.requireNonNull(downloadUrl)),
                        object : IDownloadCallback {
                            override fun onSuccess(filePath: String?) {
                                if (cont.isActive) cont.resume(true)
                            }

                            override fun onError(msg: String?) {
                                KLog.e(
                                    TAG,
                                    "ensureDownloaded: zip download error, key=$pendingKey, msg=$msg",
                                )
                                if (cont.isActive) cont.resume(false)
                            }

                            override fun onProgress(percent: Int, bytesRead: Long, contentLength: Long) {}
                        },
                    )
                }
            }

            if (!ok) {
                KLog.e(TAG, "ensureDownloaded: download failed, key=$pendingKey")
                return null
            }

            // The path passed to onSuccess is ignored; the file is looked up at the zip path
            // computed above.
            val downloadedFile = File(zipPath)
            if (!downloadedFile.exists()) {
                KLog.e(TAG, "ensureDownloaded: zip not found: $zipPath")
                return null
            }

            // Runs for both a reused and a freshly downloaded zip. On a mismatch the zip is
            // deleted, so the next call downloads it again.
            if (trimmedExpectedMd5.isNotEmpty()) {
                val downloadedMd5 = manager.computeMd5(downloadedFile)
                if (!downloadedMd5.equals(trimmedExpectedMd5, ignoreCase = true)) {
                    KLog.e(
                        TAG,
                        "ensureDownloaded: zip md5 check failed, downloaded=$downloadedMd5, expected=$trimmedExpectedMd5, key=$pendingKey",
                    )
                    runCatching { downloadedFile.delete() }
                    return null
                }
            }

            val outerKey = data.outerKey
            val innerKey = data.innerKey
            // Unpacks into dataDir. If it throws, the catch returns null and the finally reports
            // false.
            EncryptionCore.unpack(dataDir, zipPath, outerKey, innerKey)
            manager.rememberDirSnapshot(dataDir)
            succeed = true
            return dataDir
        } catch (e: Exception) {
            KLog.e(TAG, "ensureDownloaded error: ${e.message}")
            return null
        } finally {
            // 统一出口：在锁内移除登记并以 succeed 完成 Deferred，成功写 true，失败/异常写 false。
            withContext(NonCancellable) { manager.renderLock.withLock {
                // Runs on every exit, including returns inside try. Removing and completing under
                // the lock means a caller arriving afterwards registers a fresh Deferred instead
                // of picking up this finished one.
                manager.pendingMaterials.remove(pendingKey)?.complete(succeed)
            } }
        }
    }

    private companion object {
        private const val TAG = "UnicastEffectManager"
    }
}
