/*
 * Downloads a remote material into the app's files directory and returns its absolute path, or
 * null when the response, size check or rename fails. The local name combines the kind prefix, id,
 * cleaned language code, an 8-hex-char MD5 of the URL without query and fragment, and an
 * extension. A Mutex per target path from pendingDownloads serializes callers for the same file.
 * Bytes stream into a ".part" file, listed in OfficialMaterialCache.downloadingFiles while in use,
 * which is renamed to the target on success and then deleted and unlisted.
 */
package com.yy.yycampro.home.main.resourcelibrary.official

import android.app.Application
import android.os.SystemClock
import com.yy.yycampro.baselib.utils.OfficialMaterialCache
import com.yy.yycampro.baselib.utils.OfficialMaterialCache.Kind
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog

internal suspend fun OfficialMaterialViewModel.downloadToLocal(
    kind: Kind,
    id: Long,
    langCode: String,
    url: String
): String? = withContext(Dispatchers.IO) {
    val dir = File(getApplication<Application>().filesDir, kind.dirName)
    if (!dir.exists()) dir.mkdirs()
    // For example "zh-CN" becomes "zhcn", and a code with no letters or digits becomes "def".
    val safeLang = langCode.lowercase()
        .filter { it.isLetterOrDigit() }
        .ifEmpty { "def" }
    // 用 URL 的 MD5 前缀区分同 (id, lang) 的不同 url 版本
    val urlHash = MessageDigest.getInstance("MD5")
        .digest(url.substringBefore('?').substringBefore('#').toByteArray())
        .joinToString("") { "%02x".format(it) }
        .take(8)
    // Takes the suffix after the last dot of the last path segment, so ".../a.png?x=1" gives
    // "png"; no dot yields "" which fails the length check and falls back to kind.defaultExt.
    val ext = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
        .substringAfterLast('.', "")
        .takeIf { it.length in 1..8 && it.all { ch -> ch.isLetterOrDigit() } }
        ?: kind.defaultExt
    val targetFile = File(dir, "${kind.prefix}${id}_$safeLang" + "_" + "$urlHash.$ext")
    val path = targetFile.absolutePath
    val mutex = pendingDownloads.getOrPut(path) { Mutex() }
    mutex.withLock {
        // Checked inside the lock so a caller that waited on the same path reuses the file the
        // previous holder just committed.
        if (targetFile.exists() && targetFile.length() > 0) {
            targetFile.setLastModified(System.currentTimeMillis())
            KLog.i(logTag, "downloadToLocal: cache hit, file=${targetFile.name}, url=$url")
            return@withContext targetFile.absolutePath
        }
        val tmp = File(dir, "${targetFile.name}.part")
        val start = SystemClock.elapsedRealtime()
        val tmpPath = tmp.absolutePath
        // 标记 .part 文件正在下载
        OfficialMaterialCache.downloadingFiles.add(tmpPath)
        try {
            val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 30_000
            }
            val contentLength = try {
                val code = conn.responseCode
                // Returning here still runs both finally blocks, so the connection is closed and
                // the .part file removed.
                if (code !in 200..299) {
                    KLog.e(logTag, "downloadToLocal: bad response code=$code, url=$url")
                    return@withContext null
                }
                val length = conn.contentLengthLong
                conn.inputStream.use { input ->
                    tmp.outputStream().use { output ->
                        val buf = ByteArray(8 * 1024)
                        while (true) {
                            // Checked between chunks so cancellation stops a long transfer; the
                            // thrown CancellationException is rethrown below rather than logged.
                            coroutineContext.ensureActive()
                            val n = input.read(buf)
                            if (n < 0) break
                            output.write(buf, 0, n)
                        }
                    }
                }
                length
            } finally {
                conn.disconnect()
            }

            val downloaded = tmp.length()
            // Holds the byte count only when the file is non-empty and the server sent no length
            // (-1) or an equal one; 1000 bytes against an expected 1200 gives null.
            val mismatch: Long? = downloaded.takeIf { it > 0 && (contentLength <= 0 || it == contentLength) }
            if (mismatch == null) {
                KLog.e(logTag, "downloadToLocal commit failed: bytes=$downloaded, expected=$contentLength, url=$url")
                return@withContext null
            }
            if (tmp.renameTo(targetFile)) {
                val cost = SystemClock.elapsedRealtime() - start
                KLog.i(logTag, "downloadToLocal: downloaded, file=${targetFile.name}, bytes=$mismatch, cost=${cost}ms, url=$url")
                targetFile.absolutePath
            } else {
                KLog.e(logTag, "downloadToLocal rename failed: $url")
                null
            }
        } catch (e: CancellationException) {
            // 取消不当作下载错误记录，直接抛出
            throw e
        } catch (e: Exception) {
            KLog.e(logTag, "downloadToLocal error: cost=${SystemClock.elapsedRealtime() - start}ms, url=$url", e)
            null
        } finally {
            // After a successful rename the .part file no longer exists, so this only cleans up
            // failed or cancelled attempts.
            tmp.delete()
            OfficialMaterialCache.downloadingFiles.remove(tmpPath)
        }
    }
}
