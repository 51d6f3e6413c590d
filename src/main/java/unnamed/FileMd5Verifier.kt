/*
 * Runs as a Runnable: it hashes the downloaded file and compares the hash, ignoring case, with the
 * expected MD5 in updateEntity. On a match it posts the install to handler. On a mismatch it
 * deletes the file and reports error 505 together with the delete result.
 */
package unnamed

import android.os.Handler
import com.duowan.appupdatelib.bean.UpdateEntity
import java.io.File
import java.io.IOException

/**
 * 校验下载文件的 MD5，一致时投递安装任务，不一致时删除文件并上报错误。
 */
internal class FileMd5Verifier(
    @JvmField val apkFile: File,
    @JvmField val updateEntity: UpdateEntity?,
    @JvmField val handler: Handler,
    @JvmField val listener: UpdateHandler.InstallListener?
) : Runnable {
    override fun run() {
        var existingFileHash = ""
        try {
            existingFileHash = Md5Utils.md5OfFile(apkFile)
        } catch (e: IOException) {
            Logger2.sharedLogger.i("InstallUtils", "GetFileMD5String error " + e.message)
        }
        // updateEntity must be non-null here; !! throws otherwise.
        val equals = updateEntity!!.md5.equals(
            existingFileHash, ignoreCase = true)
        Logger2.sharedLogger.i("InstallUtils", "UpdateService.isValidUpdateFile, update = " + apkFile + ", md5 same = " + equals)
        if (!equals) {
            var installApkFile = "installApk file = " + apkFile.path
            apkFile.length()
            updateEntity.md5
            Logger2.sharedLogger.i("InstallUtils", installApkFile)
            installApkFile += " deleteResult:" + apkFile.delete()
            ResultReporter.reportDownloadError(505, "InstallUtils $installApkFile")
        }
        if (equals) {
            // The install step is posted to handler, so it runs on that handler's thread rather
            // than the one running this check.
            handler.post { ApkInstaller.installApkWithoutValidation(apkFile) }
        }
    }
}
