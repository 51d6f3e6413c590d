/*
 * Creates download files and directories, reporting failures through the logger and a returned
 * message instead of throwing where it can. getDownloadApkFile builds on getDownloadDir, which
 * prefers app-specific external storage and falls back to internal storage.
 */
package unnamed

import android.content.Context
import android.os.Environment
import android.text.TextUtils

import java.io.File
import java.io.IOException

/**
 * createFileOnSd splits its argument at the last separator: "/a/b/x.apk" gives directory "/a/b"
 * and name "x.apk", while "x.apk" has no directory part and yields a null file with "createFile
 * dir is empty"; an empty name after the separator becomes "update.apk". It creates the directory
 * and file only when missing, so an existing file comes back untouched with an empty message, and
 * an IOException from file creation still propagates. getDownloadDir returns the internal path
 * even when its mkdirs fails. When getDownloadApkFile gets no usable directory, it builds the file
 * from the name alone, "default.apk" for an empty name.
 */
object UpdateFileUtils {

    @JvmStatic
    @Throws(IOException::class)
    fun createFileOnSd(fileName: String): Pair<File?, String> {
        val tag = "FileUtils"
        val fullName = fileName
        val paths: String? = if (fullName.isEmpty()) null else {
            val sepIndex = fullName.lastIndexOf(File.separatorChar)
            if (sepIndex != -1) fullName.substring(0, sepIndex) else null
        }
        var name = fileName.substring(fileName.lastIndexOf(File.separator) + 1)
        if (name.isEmpty()) {
            Logger2.sharedLogger.e(tag, "getFileName: Invalid file name: $name")
            name = "update.apk"
        }
        var file: File? = null
        val errMsg = if (paths.isNullOrEmpty()) {
            "createFile dir is empty"
        } else {
            val dir = File(paths)
            val result: Pair<File?, String> = if (!dir.exists() && !dir.mkdirs()) {
                val message = "createFileOnSD: Failed to create directory $paths"
                Logger2.sharedLogger.e(tag, message)
                Pair(null, message)
            } else {
                val newFile = File(dir, name)
                if (!newFile.exists() && !newFile.createNewFile()) {
                    val message = "createFileOnSD: Failed to create file ${newFile.absolutePath}"
                    Logger2.sharedLogger.e(tag, message)
                    Pair(null, message)
                } else {
                    Logger2.sharedLogger.i(tag, "createFileOnSD: success")
                    Pair(newFile, "")
                }
            }
            file = result.first
            result.second
        }
        return Pair(file, errMsg)
    }

    @JvmStatic
    fun getDownloadDir(context: Context, dir: String): File {
        var result: File? = null
        val downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        if (downloadDir != null) {
            result = File(downloadDir, dir)
            if (!result.exists()) {
                result.mkdirs()
            }
        }
        if (result != null && result.exists()) {
            return result
        }
        result = File(context.filesDir, dir)
        if (!result.exists()) {
            result.mkdirs()
        }
        Logger2.sharedLogger.i("FileUtils", "getCacheDir: ${context.cacheDir.path}")
        return result
    }

    @JvmStatic
    fun getDownloadApkFile(dir: String, fileName: String): File {
        val tag = "FileUtils"
        Logger2.sharedLogger.i(tag, "getDownloadApk fileName:$fileName")
        val apkFileName = if (TextUtils.isEmpty(fileName)) "default.apk" else fileName
        val context = AppContextHolder.getAppContext()
        var downloadPath: File? = null
        try {
            val downloadDir = getDownloadDir(context, dir)
            if (!downloadDir.exists() && !downloadDir.mkdirs()) {
                Logger2.sharedLogger.e(tag, "Can't create update dir ${downloadDir.absolutePath}")
            } else {
                downloadPath = downloadDir
            }
        } catch (e: Exception) {
            Logger2.sharedLogger.e(tag, "Set update dir error", e)
        }
        val apkFile = File(downloadPath, apkFileName)
        return apkFile
    }
}
